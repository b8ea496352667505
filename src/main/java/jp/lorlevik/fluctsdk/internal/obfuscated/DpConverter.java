/*
 * Turns sizes from dp to pixels and back with a density read once, when the converter is built. A
 * converter built before a density change keeps the old value.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

/**
 * Converts between dp, the unit of the ad's size, and the screen's pixels by the display density
 * of the context: at density 3.0, 320 dp is 960 px and 960 px is 320 dp. Results are rounded to
 * the nearest whole number.
 */
public class DpConverter {

    private final float density;

    public DpConverter(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Pixels to dp.
     */
    public int convertToDp(int pixels) {
        // For example, at density 2.625, 100 px is 38.1, which rounds to 38 dp.
        return Math.round(pixels / density);
    }

    /**
     * A width in dp to pixels.
     */
    public int convertWidth(Integer width) {
        // A null width throws on unboxing.
        return Math.round(width * density);
    }

    /**
     * A height in dp to pixels.
     */
    public int convertHeight(Integer height) {
        // A null height throws on unboxing.
        return Math.round(height * density);
    }
}
