package com.ldf.forummodule.utils;

import android.graphics.Color;

public class ColorGenerator {

    /** A variant of baseColor, hue and value shifted by the text's hash: one text, one colour. */
    public static int stringColor(int baseColor, String text) {
        // A null text hashes as "null", so every null gets one colour.
        int hash = String.valueOf(text).hashCode();
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        // hash % 16 lies in -15..15 because hash can be negative; the +360 keeps the sum positive.
        // For example, hash -37 gives -5, and hue 2 becomes (2 + 360 - 5) % 360 = 357.
        hsv[0] = (hsv[0] + 360f + hash % 16) % 360f;
        // Value moves by -0.07..0.07 and is clamped to 0..1. For hash -37: -37 >> 4 = -3, which
        // gives -0.03.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + (hash >> 4) % 8 / 100f));
        return Color.HSVToColor(hsv);
    }
}
