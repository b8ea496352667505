/*
 * Loads a native ad through LorlevikMediationAdapter against the local AdServer and checks the
 * request URL, the mapped assets and the tracking. One test compares the plain request with one
 * that carries targeting and an under-age tag. The other walks one ad through trackViews, drawing,
 * a second of visibility, the clicks on the ad and on its ad choices, and untrackView, checking
 * callbacks and tracker hits at each step. await idles the main looper while polling and is also
 * used by NativeAdFailureTest.
 */
package jp.lorlevik.mediation.gma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.TextView;
import adserver.AdServer;
import com.google.android.gms.ads.mediation.MediationEventRecorder;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.mediation.gma.internal.obfuscated.NativeAdLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A native ad loaded through the adapter, shown and clicked, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdJobTest {
    private AdServer server;
    private Activity activity;
    /**
     * Shared by every load in a test; load clears its events so that await waits for the new
     * callback.
     */
    private final MediationEventRecorder recorder = new MediationEventRecorder();

    @Before
    public void setUp() {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Fails the test after 10 s instead of returning with the condition unmet.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void load(String parameter, LorlevikAdRequestTargeting targeting, int underAgeTag) {
        recorder.events.clear();
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameter);
        Bundle extras = new Bundle();
        // The targeting is passed to the adapter as the "targeting" parcelable in the mediation
        // extras.
        extras.putParcelable("targeting", targeting);
        try {
            new LorlevikMediationAdapter().loadNativeAdMapper(new MediationNativeAdConfiguration(activity, serverParameters,
                    extras, false, -1, underAgeTag, null, new NativeAdOptions(NativeAdOptions.ADCHOICES_BOTTOM_LEFT)),
                    recorder.loadCallback());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        await(() -> !recorder.events.isEmpty());
    }

    @Test
    public void requestCarriesDeviceTargetingAndAdIdParameters() {
        load("native,ok", new LorlevikAdRequestTargeting(), -1);
        // The first recorded request to the native ad path, checked as text for each expected
        // query parameter.
        String plain = server.hits("/sdk/a/na/").get(0);
        for (String parameter : new String[] {"G=native", "u=ok", "os=Android", "sv=9.15.5",
                "bundle=jp.co.belvatia.nameko.minnano", "mimes=video%2Fmp4%2Cvideo%2F3gpp%2Cvideo%2Fwebm", "lorlevik_uid="}) {
            assertTrue(plain, plain.contains(parameter));
        }
        // Neither an ad id nor a birth year is sent without targeting.
        assertTrue("no Play services here, so no ad id: " + plain, !plain.contains("ifa=") && !plain.contains("yob="));

        LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setYOB("1990");
        targeting.setGender(LorlevikAdRequestTargeting.LorlevikGender.FEMALE);
        targeting.setPublisherProvidedId("user 1");
        targeting.addCustomKeyValue("area", "tokyo");
        // Adds the targeting values and sets the under-age tag to 1.
        load("native,ok", targeting, 1);
        String targeted = server.hits("/sdk/a/na/").get(1);
        // Values are URL-encoded, so "user 1" appears as user%201 and the key-value map as encoded
        // JSON.
        for (String parameter : new String[] {"yob=1990", "gender=2", "ppid=user%201", "kv=%7B%22area%22%3A%22tokyo%22%7D",
                "ifa=00000000-0000-0000-0000-000000000000", "lmt=1"}) {
            assertTrue(targeted, targeted.contains(parameter));
        }
    }

    @Test
    public void loadsShowsAndClicksNativeAd() {
        load("native,ok", new LorlevikAdRequestTargeting(), -1);
        NativeAdLoader.LorlevikNativeAdMapper mapper = (NativeAdLoader.LorlevikNativeAdMapper) recorder.loadedAd;
        assertEquals("Mushroom farm", mapper.getHeadline());
        assertEquals("Grow your own nameko.", mapper.getBody());
        assertEquals("Install", mapper.getCallToAction());
        assertEquals("Example Games", mapper.getAdvertiser());
        assertEquals("Free", mapper.getPrice());
        assertEquals(4.5, mapper.getStarRating(), 0);
        assertEquals(2.0, mapper.getIcon().getScale(), 0);
        assertEquals(1, mapper.getImages().size());
        assertEquals(server.baseUrl + "/media/main.png", mapper.getImages().get(0).getUri().toString());
        // Both overrides are on, so reportAdImpression and reportAdClicked below come from the
        // mapper itself.
        assertTrue(mapper.getOverrideClickHandling() && mapper.getOverrideImpressionRecording());

        FrameLayout container = new FrameLayout(activity);
        TextView headline = new TextView(activity);
        container.addView(headline, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        // The headline is registered under asset key "3001" so that a tap on it counts as a click
        // on the ad.
        mapper.trackViews(container, Collections.singletonMap("3001", headline), Collections.emptyMap());
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idle();
        // The draw pass after attaching leads to reportAdImpression right away.
        assertEquals("[onSuccess, reportAdImpression]", recorder.events.toString());
        // The tracker hits are sent off the main thread, so they are polled for.
        await(() -> server.hits("/track/event-imp").size() == 1 && server.hits("/track/imp").size() == 1);
        assertTrue(server.hits("/track/mrc").isEmpty());
        // No viewable hit is sent at first; after one second on the looper clock, two arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> server.hits("/track/mrc").size() == 2);

        headline.performClick();
        // The click opens the landing page as an activity start recorded on the activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl + "/landing", opened.getDataString());
        // The third callback, after onSuccess and reportAdImpression.
        assertEquals("reportAdClicked", recorder.events.get(2));
        await(() -> server.hits("/track/click").size() == 1);

        mapper.getAdChoicesContent().performClick();
        assertEquals(server.baseUrl + "/privacy", shadowOf(activity).getNextStartedActivity().getDataString());

        // After untrackView, further drawing and two more seconds add no callback and no second
        // impression hit.
        mapper.untrackView(container);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, recorder.events.size());
        assertEquals(1, server.hits("/track/imp").size());
    }
}
