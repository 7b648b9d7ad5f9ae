// Stand-in for Smart AdServer's SASAdElement (no served artifact): the loaded ad; never made here.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
