/*
 * Starts AppActivity through its whole lifecycle and checks the wiring done at start. That wiring
 * covers the static activity reference, the frame that holds the GL view, the insets passed to
 * Cocos2dxHelper, and the billing connection. Billing readiness is read through reflection from
 * the private field mBillingClient, so renaming that field breaks this test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import gamenative.GameInbox;
import java.lang.reflect.Field;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AppActivity started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {
    @Before
    public void setUp() {
        GameInbox.clear();
        PlayStore.reset();
    }

    @Test
    public void startSetsUpEngineInsetsAndBilling() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // setup() runs create, start and resume, so the lifecycle monitor reports RESUMED.
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertSame(activity, AppActivity.getAppActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        // The GL view sits in the first child of the content view, and that frame is the one given
        // the insets below.
        assertSame(frame, activity.getGLSurfaceView().getParent());

        // cutout left 80 and bar left 48 give a safe left inset of 32; arguments bottom, left, right, top
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(48, 24, 0, 60))
                .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(80, 30, 0, 0))
                .build();
        ViewCompat.dispatchApplyWindowInsets(frame, insets);
        // The viewport's left inset takes the bar's left value, 48, unchanged.
        assertEquals(48, Cocos2dxHelper.viewPortInsetLeft);
        // The top entry is the cutout's 30 as it stands, not reduced by the bar's 24. The bottom
        // is 0 because the cutout has no bottom inset.
        assertArrayEquals(new int[] {0, 32, 0, 30}, Cocos2dxHelper.safeInsets);
        // The bar's bottom inset of 60 is applied as padding on the frame.
        assertEquals(60, frame.getPaddingBottom());

        Field client = AppActivity.class.getDeclaredField("mBillingClient");
        client.setAccessible(true);
        // The billing client becomes ready only when its posted setup task runs. setup() idles the
        // main looper, so that task has already run by this point.
        assertTrue(((BillingClient) client.get(activity)).isReady());
    }
}
