/*
 * Builds the information icon view for a chosen corner. The enum's gravity goes into the icon's
 * layout params, and the icon's size comes from a dimension resource.
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.lorlevik.fluctsdk.R;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.DimensionResolver;

/**
 * Makes the information icon, the control that opens the ad's privacy page.
 */
public class InformationIconViewFactory {
    private final CoreInformationIconPlacement placement;

    public InformationIconViewFactory(final CoreInformationIconPlacement placement) {
        this.placement = placement;
    }

    /**
     * A square icon sized by the fluctsdk_information_icon_size dimension, laid out in the
     * placement's corner of a frame.
     */
    public View create(final Context context) {
        // DimensionResolver turns the dimension resource into pixels for this context's display.
        final int size = new DimensionResolver(context).getDimensionPixels(R.dimen.fluctsdk_information_icon_size);
        final ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.fluctsdk_information_icon);
        // The content description gives accessibility services a label for the icon, which has no
        // text.
        icon.setContentDescription("information");
        // The gravity travels in FrameLayout.LayoutParams, so it places the icon in its corner
        // only when the icon is added to a FrameLayout.
        icon.setLayoutParams(new FrameLayout.LayoutParams(size, size, placement.gravity));
        return icon;
    }
}
