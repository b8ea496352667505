/*
 * Makes the WebView's layout params: a fixed size in pixels, centred by Gravity.CENTER within the
 * FrameLayout.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Layout of the ad's WebView in its container: exactly the ad's size in pixels, centred.
 */
public class LayoutParamsFactory {

    private LayoutParamsFactory() {
    }

    /**
     * Both arguments are pixels, not dp; the view keeps this size whatever the container's size.
     */
    public static FrameLayout.LayoutParams create(int widthPx, int heightPx) {
        return new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.CENTER);
    }
}
