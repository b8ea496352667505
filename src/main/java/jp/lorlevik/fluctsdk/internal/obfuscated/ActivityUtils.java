package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.view.View;

import jp.lorlevik.fluctsdk.shared.viewability.ViewUtils;

/**
 * {@link ViewUtils} holder class for internal library usage.
 */
public class ActivityUtils {
    /**
     * Delegates directly to ViewUtils.getActivity.
     */
    public static Activity getActivity(View view) {
        return ViewUtils.getActivity(view);
    }
}
