/*
 * Stores four edges and derives the size from them.
 */
package jp.lorlevik.fluctsdk.shared.viewability;

/**
 * A view's frame in screen pixels.
 */
public class Rectangle {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Rectangle(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        // The edges are not checked, so right below left gives a negative width: left 100 and
        // right 40 give -60.
        return right - left;
    }

    public int height() {
        return bottom - top;
    }
}
