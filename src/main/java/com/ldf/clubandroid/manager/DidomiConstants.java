/*
 * Holds vendor identifier strings for Batch, Google, AT Internet and Firebase as constants in a
 * nested class.
 */
package com.ldf.clubandroid.manager;

public class DidomiConstants {

    public class Vendors {
        public static final String Batch = "c:batch-2JFUVTqA";
        public static final String Google = "google";
        public static final String AtInternet = "c:at-internet";
        public static final String Firebase = "c:firebase-V9MF4Xif";
    }
}
