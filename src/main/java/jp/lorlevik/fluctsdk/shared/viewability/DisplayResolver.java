/*
 * Reports the full pixel size of the display a view sits on, or null when the view has no display
 * yet, for example before it is attached to a window.
 */
package jp.lorlevik.fluctsdk.shared.viewability;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.core.view.ViewCompat;

public class DisplayResolver {

    private final View anyView;

    public DisplayResolver(View anyView) {
        this.anyView = anyView;
    }

    public DisplayDimension getDisplayDimension() {
        DisplayMetrics defaultDisplayMetrics = new DisplayMetrics();

        final Display display = ViewCompat.getDisplay(anyView);
        if (display == null) {
            return null;
        }

        // getRealMetrics measures the whole screen, including system decoration areas, not only
        // the area left to the app.
        display.getRealMetrics(defaultDisplayMetrics);

        return new DisplayDimension(
                defaultDisplayMetrics.widthPixels, defaultDisplayMetrics.heightPixels);
    }

}
