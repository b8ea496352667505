/*
 * Launches AppActivity once with a deep link and prints what start produced. The output covers the
 * package and SDK level, the lifecycle stage, the engine frame's children, the insets stored in
 * Cocos2dxHelper, the language code and density, and every call GameInbox recorded. Nothing is
 * asserted, so the run fails only if start throws.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import gamenative.GameInbox;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric plays Android and launches AppActivity with a deep link, as a tap
 * on a link would. Not a test (surefire's default includes skip it); run with
 * {@code mvn -q test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * GameInbox and PlayStore are not cleared first, so entries left by earlier tests in the same
     * JVM would be printed as well.
     */
    @Test
    public void main() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("minnano://open?from=start"));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        System.out.println("StartExample: package=" + RuntimeEnvironment.getApplication().getPackageName()
                + " sdk=" + android.os.Build.VERSION.SDK_INT);
        System.out.println("  AppActivity stage: "
                + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        System.out.println("  engine frame layout children: " + frame.getChildCount()
                + " (GL view: " + activity.getGLSurfaceView().getClass().getSimpleName() + ")");
        // No insets are dispatched here, so these values are whatever start left in
        // Cocos2dxHelper.
        System.out.println("  engine viewport left inset: " + Cocos2dxHelper.viewPortInsetLeft
                + ", safe insets (bottom, left, right, top): " + java.util.Arrays.toString(Cocos2dxHelper.safeInsets));
        System.out.println("  language code: " + activity.GetLangCode() + ", density: " + activity.getDisplayDensity());
        System.out.println("  the game's native side received:");
        for (String call : GameInbox.calls) {
            System.out.println("    " + call);
        }
    }
}
