/*
 * Strips accents and whitespace by decomposing the text to NFD and deleting combining marks and
 * spaces.
 */
package com.ldf.clubandroid.utils;

import java.text.Normalizer;

public class StringOperation {

    /** "bébé moi" gives "bebemoi". */
    public static String sansAccentEspace(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[\\p{M}\\s]", "");
    }
}
