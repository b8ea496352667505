// Stand-in for the cocos2d-x engine's helper: keeps the running activity and the insets that the
// engine's viewport receives (the real engine forwards them to native code).
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;
    public static int viewPortInsetLeft;
    /** bottom, left, right, top, as setSafeInsets takes them */
    public static int[] safeInsets = new int[4];

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setViewPortInsets(int left) {
        viewPortInsetLeft = left;
    }

    public static void setSafeInsets(int bottom, int left, int right, int top) {
        safeInsets = new int[] {bottom, left, right, top};
    }
}
