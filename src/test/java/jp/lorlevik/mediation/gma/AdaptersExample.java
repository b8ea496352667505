/*
 * Runs each of the three adapters through every format against the local AdServer and prints the
 * mediation callbacks instead of asserting on them. For each adapter it loads a banner and
 * completes it by hand through the WebView client, then loads an interstitial and a rewarded ad,
 * shows each and builds the player activity that was requested. Only LorlevikMediationAdapter also
 * loads a native ad, which is attached to a view and drawn. The activity field is shared by main
 * and startPlayer, and the helper await idles the main looper until a callback has arrived.
 */
package jp.lorlevik.mediation.gma;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationEventRecorder;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import jp.lorlevik.fluctsdk.RecordingShadowWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The adapters' start: this plays the Google Mobile Ads SDK, which loads the three adapters. It
 * starts the ad-server stand-in, loads each format of each adapter with ads of the stand-in's
 * data, shows what loaded (trackViews for the native ad, showAd for the fullscreen ones) and prints
 * every mediation callback. The WebView runs no script here, so the banner page's success is played
 * as the renderer would report it. Not a test (surefire's default includes skip it); run with
 * {@code mvn -q test -Dtest=AdaptersExample}.
 */
@Config(shadows = RecordingShadowWebView.class)
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {
    /**
     * The one activity used both as the load context and as the target of showAd.
     */
    private Activity activity;

    @Test
    public void main() throws RemoteException {
        try (AdServer server = AdServer.start()) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            System.out.println("AdaptersExample: ad server at " + server.baseUrl);
            Adapter[] adapters = {new LorlevikMediationAdapter(), new LorlevikMediationAdapterStarter(),
                    new LorlevikMediationAdapterOptimizer()};
            // Appended to each server parameter, index-aligned with adapters; the first adapter
            // gets nothing appended.
            String[] keys = {"", ",starter-key", ",optimizer-key"};
            for (int i = 0; i < adapters.length; i++) {
                Adapter adapter = adapters[i];
                String name = adapter.getClass().getSimpleName();
                System.out.println(name + " " + adapter.getVersionInfo());

                MediationEventRecorder banner = new MediationEventRecorder();
                adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, parameter("banner,top" + keys[i]),
                        new Bundle(), false, -1, -1, null, AdSize.BANNER), banner.loadCallback());
                // The newest WebView recorded by the shadow is taken as the banner's page, which
                // requires loadBannerAd to create it before returning.
                List<WebView> pages = RecordingShadowWebView.clientViews;
                WebView page = pages.get(pages.size() - 1);
                // The page is first reported as finished and only then is the success URL played,
                // the order in which the renderer would report them.
                shadowOf(page).getWebViewClient().onPageFinished(page, "https://pdn.adingo.jp/");
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "lorlevik://success");
                print(name, "banner", banner);

                MediationEventRecorder interstitial = new MediationEventRecorder();
                adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameter("1000,1" + keys[i]),
                        new Bundle(), false, -1, -1, null), interstitial.loadCallback());
                // Returns after 10 s even if no callback came; a missing ad then surfaces at the
                // cast below.
                await(() -> !interstitial.events.isEmpty());
                ((MediationInterstitialAd) interstitial.loadedAd).showAd(activity);
                startPlayer();
                print(name, "interstitial", interstitial);

                MediationEventRecorder rewarded = new MediationEventRecorder();
                adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameter("1000,1" + keys[i]),
                        new Bundle(), false, -1, -1, null), rewarded.loadCallback());
                await(() -> !rewarded.events.isEmpty());
                ((MediationRewardedAd) rewarded.loadedAd).showAd(activity);
                startPlayer();
                print(name, "rewarded", rewarded);

                // The other two adapters have no native format here.
                if (!(adapter instanceof LorlevikMediationAdapter)) {
                    continue;
                }
                MediationEventRecorder nativeAd = new MediationEventRecorder();
                adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(activity, parameter("native,ok"), new Bundle(),
                        false, -1, -1, null, new NativeAdOptions(NativeAdOptions.ADCHOICES_TOP_RIGHT)), nativeAd.loadCallback());
                await(() -> !nativeAd.events.isEmpty());
                // loadedAd stays null when the load failed; the events and the error are still
                // printed below.
                if (nativeAd.loadedAd != null) {
                    NativeAdMapper mapper = (NativeAdMapper) nativeAd.loadedAd;
                    FrameLayout container = new FrameLayout(activity);
                    container.addView(new TextView(activity), new FrameLayout.LayoutParams(200, 100));
                    activity.setContentView(container);
                    // Runs the pending layout so the container is attached before trackViews.
                    shadowOf(Looper.getMainLooper()).idle();
                    mapper.trackViews(container, Collections.emptyMap(), Collections.emptyMap());
                    // This draw pass, with the idle after it, is what leads to the impression
                    // report in NativeAdJobTest.
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("  native headline: " + mapper.getHeadline());
                }
                print(name, "native", nativeAd);
            }
            // Counts every request the server received across all adapters and formats.
            System.out.println("ad server hits: " + server.hits().size());
        }
    }

    /**
     * The adapters read their settings from the "parameter" entry of the server parameters.
     */
    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    /** Android starts the player activity that showAd asked for. */
    private void startPlayer() {
        // Takes the next activity start recorded by the application, which is the one showAd
        // requested.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The class is resolved by reflection from the intent, and setup runs the player
            // through create, start and resume.
            Robolectric.buildActivity(Class.forName(player.getComponent().getClassName()).asSubclass(Activity.class), player).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Lets the player's posted work run so its callbacks are included in the output.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String adapter, String format, MediationEventRecorder recorder) {
        // The error is appended only when the load failed.
        System.out.println("  " + adapter + " " + format + ": " + recorder.events
                + (recorder.error == null ? "" : " " + recorder.error));
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Unlike the other tests' helpers, this one stops quietly at the time limit instead of
        // failing.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
