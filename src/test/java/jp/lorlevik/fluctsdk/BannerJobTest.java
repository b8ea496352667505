/*
 * Drives banner loads end to end under Robolectric. Each test calls an adapter or banner class
 * with a configuration from config and finds the WebView it made through RecordingShadowWebView.
 * It then plays the page by calling the WebViewClient directly. Checks cover the request URL in
 * the loadAd script and the ordered callback events in MediationEventRecorder. A local AdServer
 * runs for each test, and the activity receives the views and started intents.
 */
package jp.lorlevik.fluctsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationEventRecorder;
import java.time.Duration;
import java.util.List;
import jp.lorlevik.mediation.gma.LorlevikMediationAdapter;
import jp.lorlevik.mediation.gma.LorlevikMediationAdapterOptimizer;
import jp.lorlevik.mediation.gma.LorlevikMediationAdapterStarter;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftBannerMediationAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftBannerStarterAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikBannerMediationAd;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * Banners loaded through the plain, Starter and Optimizer adapters. Under Robolectric the WebView
 * runs no script, so the tests play the renderer through the WebViewClient.
 */
@Config(shadows = RecordingShadowWebView.class)
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {
    /**
     * One recorder per test instance, so several loads in one test add to one list; the failure
     * test indexes that list from 0 to 3.
     */
    private final MediationEventRecorder recorder = new MediationEventRecorder();
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private MediationBannerAdConfiguration config(String parameter, Bundle extras) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameter);
        // The banner size is fixed at 320 by 50, and the first test reads 320 back as the
        // WebView's layout width.
        return new MediationBannerAdConfiguration(activity, serverParameters, extras, false, -1, -1, null, new AdSize(320, 50));
    }

    private static Bundle targetingExtras() {
        LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setYOB("1990");
        Bundle extras = new Bundle();
        // Targeting travels as a Parcelable in the extras under "targeting". Its year of birth,
        // 1990, is what assertRequest expects as yob.
        extras.putParcelable("targeting", targeting);
        return extras;
    }

    private static WebView webViewOf(ViewGroup adView) {
        // Relies on the WebView being the first child of the ad's container.
        return (WebView) adView.getChildAt(0);
    }

    /** The renderer's part: the page finishes and p.js reports success. Returns the arguments of the loadAd script. */
    private static String[] render(WebView webView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page-finished call comes first, then the success URL. The loadAd script is read only
        // after both.
        client.onPageFinished(webView, "https://pdn.adingo.jp/");
        client.shouldOverrideUrlLoading(webView, "lorlevik://success");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.mraidbridge.loadAd('"));
        // url, user agent, locale, extras
        String[] parts = script.split("'");
        return new String[] {parts[1], parts[3], parts[5], parts[7]};
    }

    private void assertRequest(String[] loadAd, String group, String unit, String yob, String extras) {
        Uri url = Uri.parse(loadAd[0]);
        // Compares only scheme, encoded authority and path; the query parameters are checked one
        // by one below.
        assertEquals(server.baseUrl + "/sdk/a/ba/", url.getScheme() + "://" + url.getEncodedAuthority() + url.getPath());
        assertEquals(group, url.getQueryParameter("G"));
        assertEquals(unit, url.getQueryParameter("u"));
        assertEquals(yob, url.getQueryParameter("yob"));
        // The fourth argument is the extras text: empty for the plain banner, a bidlift_key pair
        // for the bid-lift ones.
        assertEquals(extras, loadAd[3]);
    }

    /** The WebView of the banner an adapter made last. */
    private static WebView lastWebView() {
        // Nothing here clears the static list, so only its last entry, the newest WebView, is
        // used.
        return RecordingShadowWebView.clientViews.get(RecordingShadowWebView.clientViews.size() - 1);
    }

    @Test
    public void bannerLoadsWithItsTargetingAndAClickLeavesTheApplication() {
        new LorlevikMediationAdapter().loadBannerAd(config("g1,u1", targetingExtras()), recorder.loadCallback());

        WebView webView = lastWebView();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("https://pdn.adingo.jp", page.baseUrl);
        assertTrue(page.data.contains("window.mraidbridge = {") && page.data.contains("customData: {},"));
        // The page loads p.js relative to the base URL, with the group and unit from "g1,u1" as
        // data attributes.
        assertTrue(page.data.contains("<script src=\"/p.js\" data-group=\"g1\" data-unit=\"u1\""));
        assertEquals(320, webView.getLayoutParams().width);
        assertEquals(List.of(), recorder.events);

        assertRequest(render(webView), "g1", "u1", "1990", "");
        assertEquals(List.of("onSuccess", "reportAdImpression"), recorder.events);
        assertSame(webView.getParent(), ((MediationBannerAd) recorder.loadedAd).getView());
        // Six seconds later there are still only two events, so success is followed by neither a
        // late failure nor a second impression.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, recorder.events.size());

        // An http link the page tries to open counts as a click and leaves the app. It adds two
        // events and starts an ACTION_VIEW intent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://advertiser.example/lp");
        assertEquals(List.of("onSuccess", "reportAdImpression", "reportAdClicked", "onAdLeftApplication"), recorder.events);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://advertiser.example/lp", opened.getDataString());
    }

    @Test
    public void starterBannerSendsBidLiftKeyAndTargeting() {
        // The third field of the parameter is the bid-lift key, and its space arrives
        // percent-encoded as key%202.
        new LorlevikMediationAdapterStarter().loadBannerAd(config("g2,u2,key 2", targetingExtras()), recorder.loadCallback());

        assertRequest(render(lastWebView()), "g2", "u2", "1990", "bidlift_key=key%202");
        assertEquals(List.of("onSuccess", "reportAdImpression"), recorder.events);
        assertSame(lastWebView().getParent(), ((MediationBannerAd) recorder.loadedAd).getView());
    }

    @Test
    public void optimizerBannerSendsBidLiftKeyWithoutTargeting() {
        new LorlevikMediationAdapterOptimizer().loadBannerAd(config("g3,u3,key3", targetingExtras()), recorder.loadCallback());

        // The Optimizer sends the key but not the targeting, so yob is absent even though the
        // extras carry 1990.
        assertRequest(render(lastWebView()), "g3", "u3", null, "bidlift_key=key3");
        assertEquals(List.of("onSuccess", "reportAdImpression"), recorder.events);
        assertSame(lastWebView().getParent(), ((MediationBannerAd) recorder.loadedAd).getView());
    }

    @Test
    public void failuresReachTheMediationCallbackWithTheirCodes() {
        // "no ids" fails at once with 101, before any page is played.
        new LorlevikBannerMediationAd(config("no ids", null), recorder.loadCallback()).loadAd();
        assertEquals(List.of("onFailure(101)"), recorder.events);

        // the page reports no ads
        LorlevikBannerMediationAd plain = new LorlevikBannerMediationAd(config("g1,u1", null), recorder.loadCallback());
        plain.loadAd();
        WebView webView = webViewOf(plain.adView);
        // The code query of the failure URL, here 1, becomes the reported error code, and the
        // banner drops its adView.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "lorlevik://failure?code=1");
        assertEquals("onFailure(1)", recorder.events.get(1));
        assertEquals("jp.lorlevik.fluctsdk", recorder.error.getDomain());
        assertNull(plain.adView);

        // the page never finishes
        new BidLiftBannerStarterAd(config("g2,u2,k", null), recorder.loadCallback()).loadAd();
        // Five seconds without a page-finished call gives code 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("onFailure(3)", recorder.events.get(2));

        // the renderer crashes
        BidLiftBannerMediationAd optimizer = new BidLiftBannerMediationAd(config("g3,u3,k", null), recorder.loadCallback());
        optimizer.loadAd();
        // The Optimizer banner's WebView sits inside the Starter it holds, hence the two-step
        // path.
        webView = webViewOf(optimizer.optimizer.starter.adView);
        shadowOf(webView).getWebViewClient().onRenderProcessGone(webView, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        // All four failures land in order in the one recorder, each with its own code.
        assertEquals(List.of("onFailure(101)", "onFailure(1)", "onFailure(3)", "onFailure(6)"), recorder.events);
    }
}
