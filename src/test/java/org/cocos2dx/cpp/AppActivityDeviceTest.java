/*
 * Exercises the methods the game calls on AppActivity for device data and outside services. Each
 * result is read back from a Robolectric shadow or from a recording class such as Adjust,
 * ReviewManager or FirebaseMessaging. setUp empties those recorders before building a fresh
 * activity, because later assertions compare whole lists or exact counts. The tests do not depend
 * on each other.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.PlayStore;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.messaging.FirebaseMessaging;
import gamenative.GameInbox;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import jp.co.belvatia.bwglib.cocos2dx.PathesHelper;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device and service calls the game makes on AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityDeviceTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        GameInbox.clear();
        PlayStore.reset();
        Adjust.trackedEvents.clear();
        // launchedFlows and the topic set outlive a single test, so they are reset by hand.
        ReviewManager.launchedFlows = 0;
        FirebaseMessaging.getInstance().topics.clear();
        // The activity is built after the clearing, so anything it records while starting is not
        // wiped.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The game's language code for each kind of locale. */
    @Test
    public void languageCodeFollowsLocale() {
        // The default locale is JVM-wide, so it is saved here and restored in finally. Otherwise
        // later tests would run with the last tag.
        Locale before = Locale.getDefault();
        try {
            String[] tags = {"ja-JP", "zh-Hant-CN", "zh-HK", "zh-CN", "ko-KR", "fr-FR"};
            String[] codes = new String[tags.length];
            for (int i = 0; i < tags.length; i++) {
                Locale.setDefault(Locale.forLanguageTag(tags[i]));
                codes[i] = activity.GetLangCode();
            }
            // Worked expectations: ja-JP gives ja, and ko-KR gives kr. zh-Hant-CN and zh-HK both
            // give zhtw, so either the traditional script or the Hong Kong region is enough. Plain
            // zh-CN gives en, the same as fr-FR.
            assertEquals(Arrays.asList("ja", "zhtw", "zhtw", "en", "kr", "en"), Arrays.asList(codes));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Plain and purchase events reach Adjust with their parameters and revenue. */
    @Test
    public void adjustEventsAreTracked() {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("stage", "3");
        activity.adjustSendEventWithToken("abc123", parameters);
        activity.adjustSendPurchaseEventWithToken("buy001", "gem_100", "JPY", "120", "JPY");
        activity.adjustSendPurchaseEventWithTokenOld("buy002", "gem_500", "4.99", "USD");

        List<AdjustEvent> events = Adjust.trackedEvents;
        assertEquals(Arrays.asList("abc123", "buy001", "buy002"),
                Arrays.asList(events.get(0).eventToken, events.get(1).eventToken, events.get(2).eventToken));
        // The plain event forwards the parameter map unchanged. Map equality compares contents
        // only.
        assertEquals(parameters, events.get(0).callbackParameters);
        // AdjustEvent keeps a LinkedHashMap, so the printed order is the insertion order. The
        // new-style purchase event adds only content_id and revenue. The string 120 becomes the
        // double 120.0.
        assertEquals("{content_id=gem_100, revenue=120}", events.get(1).callbackParameters.toString());
        assertEquals(Arrays.asList(120.0, "JPY"), Arrays.asList(events.get(1).revenue, events.get(1).currency));
        // The old-style call also adds currency, quantity=1 and validated=true to the parameters,
        // and the string 4.99 becomes the double revenue 4.99.
        assertEquals("{currency=USD, content_id=gem_500, revenue=4.99, quantity=1, validated=true}",
                events.get(2).callbackParameters.toString());
        assertEquals(Arrays.asList(4.99, "USD"), Arrays.asList(events.get(2).revenue, events.get(2).currency));
    }

    /** Version code, density, connection state and the cache directory. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void deviceInfoIsRead() {
        assertEquals(1, activity.getVersionCode());
        // The xxhdpi qualifier gives a density of 3.0, compared here with zero tolerance.
        assertEquals(3.0f, activity.getDisplayDensity(), 0f);
        assertTrue(activity.isConnected());
        // With no active network info, isConnected is expected to turn false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(activity.isConnected());
        // PathesHelper is expected to report the activity's own cache directory after start.
        assertEquals(activity.getCacheDir().getAbsolutePath(), PathesHelper.GetCacheDir());
    }

    /** The mailer opens with subject and body. */
    @Test
    public void mailerOpensWithSubjectAndBody() {
        activity.OpenMailer("Inquiry", "Hello");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailer uses ACTION_SENDTO with a bare mailto: URI, so no recipient is filled in.
        // Subject and body travel only as extras.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("Inquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Text lands on the clipboard. */
    @Test
    public void textIsCopiedToClipboard() {
        activity.copyTextToClipboard("FRIEND-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("FRIEND-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The review flow is requested and then launched. */
    @Test
    public void reviewFlowIsLaunched() {
        activity.requestReview();
        // The review flow completes through tasks posted to the main looper, so the looper is
        // idled before the launch count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ReviewManager.launchedFlows);
    }

    /** Push topics are subscribed and unsubscribed. */
    @Test
    public void pushTopicsFollowTheGame() {
        activity.subscribeTopic("news");
        activity.subscribeTopic("events");
        activity.unsubscribeTopic("news");
        // Subscribing to news and events and then dropping news leaves only events.
        assertEquals("[events]", FirebaseMessaging.getInstance().topics.toString());
    }

    /** Keys and haptics go to the GL view, system bars are hidden on start, exit finishes. */
    @Test
    public void inputReachesGlViewAndExitFinishes() {
        Cocos2dxGLSurfaceView glView = activity.getGLSurfaceView();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, up));
        // The same KeyEvent objects are expected in the GL view's list, in the same order. The
        // events are therefore forwarded to the GL view as they are, not rebuilt.
        assertEquals(Arrays.asList(down, up), glView.keyEvents);

        // Haptics are switched off first, so the test can see InitializeHapticEngine turn them
        // back on.
        glView.setHapticFeedbackEnabled(false);
        assertTrue(activity.InitializeHapticEngine());
        assertTrue(glView.isHapticFeedbackEnabled());
        activity.FireHapticFeedback(HapticFeedbackConstants.CONFIRM);
        assertEquals(HapticFeedbackConstants.CONFIRM, shadowOf(glView).lastHapticFeedbackPerformed());

        int hidden = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Masking with the four flags checks only that all of them are set. Any other visibility
        // flags the activity adds are ignored.
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);

        activity.exitApp();
        // exitApp is expected to finish the activity, and isFinishing reports this at once.
        assertTrue(activity.isFinishing());
    }
}
