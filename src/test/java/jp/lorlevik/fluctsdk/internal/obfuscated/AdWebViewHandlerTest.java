/*
 * Tests AdWebViewHandler under Robolectric by calling its WebViewClient callbacks directly, with
 * the test standing in for the page, and recording every Listener callback as a tagged string in
 * events. Each test loads a fresh container and handler, then feeds URL navigations, page-finished
 * calls, error reports or viewability changes. It checks the event list and the scripts sent to
 * the page. Scripts are read back from the shadow WebView's last evaluated script, or in full from
 * the handler's "JS: `...`" debug log lines. Delayed work such as the load timeout runs only when
 * a test idles the main looper's shadow clock.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The rules of AdWebViewHandler that the banner job rests on; the tests play the renderer. */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewHandlerTest {
    /**
     * The script expected once loading succeeds; its arguments match the AdRequest built in
     * handler().
     */
    private static final String LOAD_AD = "window.mraidbridge.loadAd('https://ads.example/a?G=g','ua','ja_JP','',false);";
    /**
     * JUnit makes a new test instance per method, so this list starts empty in each test; tests
     * that load more than once clear it themselves.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback becomes one short string, so order, duplicates and arguments can be checked
     * with a single list comparison.
     */
    private final AdWebViewHandler.Listener listener = new AdWebViewHandler.Listener() {
        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onFailedToLoad(LorlevikErrorCode code) {
            events.add("failed:" + code);
        }

        @Override
        public void onUrlOpened(Uri uri) {
            events.add("opened:" + uri);
        }

        @Override
        public void onPlayVideo(String videoUrl) {
            events.add("video:" + videoUrl);
        }

        @Override
        public void onRenderProcessGone(boolean didCrash) {
            events.add("gone:" + didCrash);
        }

        @Override
        public void onDestroyed() {
            events.add("destroyed");
        }
    };
    private Activity activity;
    /**
     * Reassigned by every load(), so webView() and the helpers below always act on the most
     * recently loaded handler.
     */
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * With null timeoutMillis the last outcome() case still ends in CONNECTION_TIMEOUT within its
     * 6 s idle, so null leaves some timeout in force.
     */
    private AdWebViewHandler handler(FrameLayout container, Long timeoutMillis) {
        return new AdWebViewHandler(container,
                new AdRequest("https://ads.example/a?G=g", "ua", "ja_JP", ""), "g", "u", 320, 50, null, listener,
                new LogWriterImpl(null, null), new HtmlBuilder(), new Handler(Looper.getMainLooper()),
                new LorlevikAdView.Settings(timeoutMillis), new WebViewController());
    }

    /** A new container and handler, loaded; the WebView is the container's child. */
    private AdWebViewHandler load(Long timeoutMillis) {
        // An empty container each time, so the WebView the handler adds is child 0.
        container = new FrameLayout(activity);
        AdWebViewHandler handler = handler(container, timeoutMillis);
        handler.load();
        return handler;
    }

    private WebView webView() {
        // Relies on the handler having added exactly one view to the empty container.
        return (WebView) container.getChildAt(0);
    }

    private void url(AdWebViewHandler handler, String url) {
        // Calls the client directly instead of navigating; the returned boolean is ignored.
        handler.webViewClient.shouldOverrideUrlLoading(webView(), url);
    }

    private void pageFinished(AdWebViewHandler handler) {
        // The URL here is only what the client is told finished, on the same host as the reports
        // that failuresAreMappedAndReportedOnce expects to count.
        handler.webViewClient.onPageFinished(webView(), "https://pdn.adingo.jp/");
    }

    private String lastScript() {
        // Holds only the latest script, since each evaluation replaces it; scripts() is used where
        // the whole sequence matters.
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** Every script sent to the page, from the handler's debug log. */
    private static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LorlevikAdWebViewHandler")) {
            if (item.msg.startsWith("JS: `")) {
                // Drops the five-character prefix and the closing backtick, so "JS: `a();`" yields
                // "a();".
                scripts.add(item.msg.substring(5, item.msg.length() - 1));
            }
        }
        return scripts;
    }

    @Test
    public void loadsOnceThePageFinishedAndItsScriptSucceededInEitherOrder() {
        // Loading needs both the success URL and a finished page; the second pageFinished must not
        // report "loaded" again.
        AdWebViewHandler handler = load(null);
        url(handler, "lorlevik://success");
        assertEquals(List.of(), events);
        pageFinished(handler);
        pageFinished(handler);
        assertEquals(List.of("loaded"), events);
        // The page first gets its size, max size as floats, min size and placement, and only then
        // the loadAd call.
        assertEquals(List.of("window.mraidbridge.setSize(320, 50);", "window.mraidbridge.setMaxSize(320.0, 50.0);",
                "window.mraidbridge.setMinSize(320, 50);", "window.mraidbridge.setPlacement('default');", LOAD_AD), scripts());

        events.clear();
        // The same rule with the steps reversed: page finished first, success second.
        handler = load(null);
        pageFinished(handler);
        assertEquals(List.of(), events);
        url(handler, "lorlevik://success");
        assertEquals(List.of("loaded"), events);
        assertEquals(LOAD_AD, lastScript());
    }

    @Test
    public void timeoutFailsTheLoadOnlyWhenNotReady() {
        // With a 100 ms timeout nothing happens at 99 ms; at 100 ms the failure and then
        // destruction are reported, and the WebView is taken out of the container.
        load(100L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(List.of(), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("failed:CONNECTION_TIMEOUT", "destroyed"), events);
        assertEquals(0, container.getChildCount());
    }

    /** What the listener hears after the renderer's part, including 6 s later. */
    private List<String> outcome(BiConsumer<WebViewClient, WebView> renderer) {
        // Cleared so each run's list holds only its own events; a copy is returned so the next
        // run's clear leaves it intact.
        events.clear();
        AdWebViewHandler handler = load(null);
        renderer.accept(handler.webViewClient, webView());
        // Six seconds lets any pending timeout fire, so an ignored report shows up as the later
        // CONNECTION_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return new ArrayList<>(events);
    }

    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so only getUrl() can be called on it;
        // any method with another return type would throw.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void failuresAreMappedAndReportedOnce() {
        // On the same host as the finished page, so reports naming it are acted on.
        String trusted = "https://pdn.adingo.jp/p.js";
        // Code 1 maps to NO_ADS and a non-numeric code to UNKNOWN; every failure is followed by
        // exactly one "destroyed".
        assertEquals(List.of("failed:NO_ADS", "destroyed"), outcome((c, w) -> c.shouldOverrideUrlLoading(w, "lorlevik://failure?code=1")));
        assertEquals(List.of("failed:UNKNOWN", "destroyed"), outcome((c, w) -> c.shouldOverrideUrlLoading(w, "lorlevik://failure?code=x")));
        // A WebView timeout maps to CONNECTION_TIMEOUT, a host lookup error to LOAD_FAILED, HTTP
        // 400 to BAD_REQUEST and 503 to SERVER_ERROR.
        assertEquals(List.of("failed:CONNECTION_TIMEOUT", "destroyed"),
                outcome((c, w) -> c.onReceivedError(w, WebViewClient.ERROR_TIMEOUT, "timeout", trusted)));
        assertEquals(List.of("failed:LOAD_FAILED", "destroyed"),
                outcome((c, w) -> c.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "lookup", trusted)));
        assertEquals(List.of("failed:BAD_REQUEST", "destroyed"),
                outcome((c, w) -> c.onReceivedHttpError(w, request(trusted), new WebResourceResponse("text/plain", "utf-8", 400, "Bad", null, null))));
        assertEquals(List.of("failed:SERVER_ERROR", "destroyed"),
                outcome((c, w) -> c.onReceivedHttpError(w, request(trusted), new WebResourceResponse("text/plain", "utf-8", 503, "Down", null, null))));
        // A gone renderer is passed on with its didCrash flag instead of as a load failure.
        assertEquals(List.of("gone:false", "destroyed"), outcome((c, w) -> c.onRenderProcessGone(w, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return false;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        })));
        // only the trusted URL counts; an unknown page report is ignored
        assertEquals(List.of("failed:CONNECTION_TIMEOUT", "destroyed"), outcome((c, w) -> {
            c.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://cdn.example/p.js");
            c.onReceivedHttpError(w, request("https://cdn.example/i.png"), new WebResourceResponse("text/plain", "utf-8", 404, "No", null, null));
            c.shouldOverrideUrlLoading(w, "lorlevik://other");
        }));
    }

    @Test
    public void viewabilityAndExposureScriptsGoOnlyToRegisteredListeners() {
        AdWebViewHandler handler = load(null);
        // A listener registered before loading succeeds is dropped by the load.
        url(handler, "mraid://addEventListener?event=viewableChange");
        pageFinished(handler);
        url(handler, "lorlevik://success");
        // loading cleared the listener registered before it
        handler.onViewabilityChanged(1f, false, true, false);
        // No script followed the viewability change, so the last one is still the load call.
        assertEquals(LOAD_AD, lastScript());

        url(handler, "mraid://addEventListener?event=viewableChange");
        List<String> sent = scripts();
        // Registering is answered with nativeCallComplete, then the current state is sent at once.
        assertEquals("window.mraidbridge.nativeCallComplete('addEventListener');", sent.get(sent.size() - 2));
        assertEquals("window.mraidbridge.setIsViewable(false);", lastScript()); // the container is in no window
        handler.onViewabilityChanged(0.5f, false, true, false);
        // A share of 0.5 already counts as viewable.
        assertEquals("window.mraidbridge.setIsViewable(true);", lastScript());

        url(handler, "mraid://addEventListener?event=exposureChange");
        // An exposure listener gets 0 at once; a share of 0.734 is sent as 73 and 1.2 is capped at
        // 100.
        assertEquals("window.mraidbridge.setExposure(0);", lastScript());
        handler.onViewabilityChanged(0.734f, false, true, false);
        assertEquals("window.mraidbridge.setExposure(73);", lastScript());
        handler.onViewabilityChanged(1.2f, false, true, false);
        assertEquals("window.mraidbridge.setExposure(100);", lastScript());
        // With the fourth argument true, even a 0.9 share is sent as not viewable with exposure 0,
        // and both registered listeners are told.
        handler.onViewabilityChanged(0.9f, false, true, true);
        sent = scripts();
        assertEquals(List.of("window.mraidbridge.setIsViewable(false);", "window.mraidbridge.setExposure(0);"),
                sent.subList(sent.size() - 2, sent.size()));
    }

    @Test
    public void adCallsAreHandledAndAcknowledged() {
        AdWebViewHandler handler = load(null);
        pageFinished(handler);
        url(handler, "lorlevik://success");

        // The ready event is answered with notifyReadyEvent instead of nativeCallComplete.
        url(handler, "mraid://addEventListener?event=ready");
        assertEquals("window.mraidbridge.notifyReadyEvent();", lastScript());
        // The url parameter is percent-decoded before it reaches the listener.
        url(handler, "mraid://open?url=https%3A%2F%2Fadvertiser.example%2Flp");
        assertEquals("window.mraidbridge.nativeCallComplete('open');", lastScript());
        url(handler, "mraid://playVideo?url=https%3A%2F%2Fcdn.example%2Fv.mp4");
        assertEquals("window.mraidbridge.nativeCallComplete('playVideo');", lastScript());
        url(handler, "mraid://resize");
        assertEquals("window.mraidbridge.nativeCallComplete('resize');", lastScript());
        url(handler, "mraid://open");
        url(handler, "intent://x");
        assertEquals(List.of("loaded", "opened:https://advertiser.example/lp", "video:https://cdn.example/v.mp4"), events);
    }

    @Test
    public void viewTreeChangedFromOutsideFailsOrRefusesTheLoad() {
        AdWebViewHandler handler = load(null);
        pageFinished(handler);
        url(handler, "lorlevik://success");
        // A view added by someone else after loading fails the load with ILLEGAL_STATE and
        // destroys the handler; only the WebView is removed, leaving that view as the sole child.
        View outside = new View(activity);
        container.addView(outside);
        assertEquals(List.of("loaded", "failed:ILLEGAL_STATE", "destroyed"), events);
        assertEquals(outside, container.getChildAt(0));
        assertEquals(1, container.getChildCount());

        events.clear();
        // A container that already has a child makes load() throw; the listener then hears only
        // "destroyed", with no failure.
        FrameLayout used = new FrameLayout(activity);
        used.addView(new View(activity));
        assertThrows(IllegalStateException.class, handler(used, null)::load);
        assertEquals(List.of("destroyed"), events);
    }
}
