/*
 * Maps each corner the information icon can take to Gravity flags for a FrameLayout.
 * InformationIconViewFactory reads the flags when it lays out the icon.
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

import android.view.Gravity;

/**
 * The corner of the ad view that the information icon sits in.
 */
public enum CoreInformationIconPlacement {
    /**
     * START and END follow the layout direction, so in a right-to-left layout TOP_LEFT puts the
     * icon at the top right.
     */
    TOP_LEFT(Gravity.TOP | Gravity.START),
    TOP_RIGHT(Gravity.TOP | Gravity.END),
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.END),
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.START),
    /**
     * The app did not choose: the top right corner.
     */
    UNSPECIFIED(Gravity.TOP | Gravity.END);

    final int gravity;

    CoreInformationIconPlacement(final int gravity) {
        this.gravity = gravity;
    }
}
