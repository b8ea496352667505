/*
 * Static helpers that inspect a view: which activity it belongs to and whether it is in a window.
 */
package jp.lorlevik.fluctsdk.shared.viewability;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ViewUtils {

    /**
     * The activity whose context the view was made with, looking through context wrappers.
     * Returns null for a view made with another context, e.g. the application.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Unwraps base contexts one layer at a time until an Activity appears. The loop stops at
        // the first context that is not a wrapper and then returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True when the view is not attached to a window.
     */
    public static boolean isDetached(View view) {
        return !view.isAttachedToWindow();
    }
}
