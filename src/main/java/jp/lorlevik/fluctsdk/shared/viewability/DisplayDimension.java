/*
 * Holds a width and a height in pixels as two final ints, set once in the constructor and never
 * checked or changed.
 */
package jp.lorlevik.fluctsdk.shared.viewability;

/**
 * The screen's size in pixels.
 */
public class DisplayDimension {
    public final int widthPixels;
    public final int heightPixels;

    public DisplayDimension(int widthPixels, int heightPixels) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
    }
}
