/*
 * Runs one ad WebView inside a host FrameLayout, from loading through signalling to teardown.
 * load() builds the HTML, loads it against a fixed base URL, adds the WebView as the container's
 * only child and posts a timeout. The WebViewClient and WebChromeClient send page-finished events,
 * errors, render crashes, dialogs and navigation back into the handler. Navigation is handled in
 * code instead of in the WebView: the custom scheme and the mraid scheme go to internal handlers,
 * and other valid URLs go to Listener.onUrlOpened. Success needs both the page-finished event and
 * a SUCCEEDED notification, and then size, placement and the ad request are pushed as JavaScript.
 * A failure, timeout, render crash or outside change to the container's children ends in
 * destroy(), which runs its teardown once and reports onDestroyed.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.webkit.WebViewFeature;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.vast.Utils;
import jp.lorlevik.fluctsdk.shared.viewability.DisplayDimension;
import jp.lorlevik.fluctsdk.shared.viewability.ViewabilityObserver;
import jp.lorlevik.fluctsdk.shared.webview.WebViewFactory;

public class AdWebViewHandler {

    /**
     * Used when settings is null or gives no load timeout.
     */
    static final Long DEFAULT_TIMEOUT_MILLIS = 5000L;

    /**
     * Errors only fail the load when their URL is in this set; errors from any other URL are
     * logged and ignored. Matching is by exact string, so a URL with an added query string or
     * another scheme does not match.
     */
    static final Set<String> trustedUrls = new HashSet<>();

    static {
        trustedUrls.add("https://pdn.adingo.jp/p.js");
    }

    private final String adSpaceId;
    private final String adUnitId;
    private final Integer width;
    private final Integer height;
    private final String extraParam;

    private final FrameLayout container;

    private final Listener listener;

    private final AdRequest adRequest;

    private final LogWriter logger;

    private final HtmlBuilder htmlBuilder;

    /**
     * Builds the JavaScript command strings sent to the page; it is the only holder of the
     * DpConverter after construction.
     */
    final JsCommandBuilder jsBuilder;

    private final UriParser uriParser;

    /**
     * Created in the constructor before the default WebViewFactory, which receives it, so the
     * WebView's callbacks land in this handler.
     */
    final WebViewClient webViewClient;

    /**
     * A single instance, so cancelTimeout can remove the exact Runnable that load posted.
     */
    final TimeoutTask timeoutTask = new TimeoutTask();

    /**
     * Each JavaScript alert, confirm, prompt and before-unload dialog is confirmed at once without
     * being shown, and console output is sent to the logger.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            logConsoleMessage(consoleMessage);
            return false; // returns false to use the default message logging.
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return confirmDialog(result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return confirmDialog(result);

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return confirmDialog(result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return confirmDialog(result);
        }
    };

    /**
     * Holds the two signals that must both be set before finishLoad goes past its first check.
     */
    private final LoadStatus loadStatus = new LoadStatus();

    private final Handler handler;

    /**
     * Fixed at construction; also printed in the timeout warning.
     */
    private final long timeoutMillis;

    private final WebView webView;

    private final ViewabilityObserver viewabilityObserver;

    private final WebViewController viewController;

    private final AdEnvironment adEnvironment;

    /**
     * Pixel width from the DpConverter; the HTML builder gets both this and the raw width, while
     * JavaScript size commands use the raw width and height.
     */
    private final int widthPx;

    private final int heightPx;

    /**
     * Built from the pixel sizes and used when load adds the WebView to the container.
     */
    private final FrameLayout.LayoutParams layoutParams;

    /**
     * Checks the container's children on each layout pass, from construction until destroy removes
     * this listener.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            handleGlobalLayout();

        }
    };

    /**
     * Set when the page registers a viewable-change listener and cleared in finishLoad; while
     * false, onViewabilityChanged sends no viewable state to the page.
     */
    boolean viewableListened = false;

    /**
     * Same rule as viewableListened, for exposure percentages.
     */
    boolean exposureListened = false;

    private final ViewabilityObserver.IListener viewabilityListener = new ViewabilityObserver.IListener() {
        @Override
        public void onChangesDetected(float displayRate, boolean isPaused, boolean isShown, boolean isDetached) {

            onViewabilityChanged(displayRate, isPaused, isShown, isDetached);

        }
    };

    /**
     * Any view tree change reported by the controller fails the load with ILLEGAL_STATE, which
     * also destroys the handler.
     */
    final WebViewController.IViewTreeListener viewTreeListener = new WebViewController.IViewTreeListener() {
        @Override
        public void onViewTreeChanged() {
            onIllegalState();
        }
    };

    /**
     * Calls the injectable constructor with a DpConverter for the container's context, a UriParser
     * backed by Uri.parse, and null factory, observer and environment so that the defaults are
     * built.
     */
    public AdWebViewHandler(FrameLayout container,
                            AdRequest adRequest,
                            String adSpaceId,
                            String adUnitId,
                            Integer width,
                            Integer height,
                            String extraParam,
                            Listener listener,
                            LogWriter logger,
                            HtmlBuilder htmlBuilder,
                            Handler handler,
                            LorlevikAdView.Settings settings,
                            WebViewController controller) {
        this(container,
                adRequest,
                adSpaceId,
                adUnitId,
                width,
                height,
                extraParam,
                listener,
                logger,
                htmlBuilder,
                new DpConverter(container.getContext()),
                new UriParser() {
                    @Override
                    public Uri parseUri(String url) {
                        return Uri.parse(url);
                    }
                },
                null, null, null,
                handler,
                settings,
                controller);
    }

    // テスト注入可能なコンストラクタ
    AdWebViewHandler(FrameLayout container,
                     AdRequest adRequest,
                     String adSpaceId,
                     String adUnitId,
                     Integer width,
                     Integer height,
                     String extraParam,
                     Listener listener,
                     LogWriter logger,
                     HtmlBuilder htmlBuilder,
                     DpConverter dpConverter,
                     UriParser uriParser,
                     WebViewFactory factory,
                     ViewabilityObserver viewabilityObserver,
                     AdEnvironment adEnvironment,
                     Handler handler,
                     LorlevikAdView.Settings settings,
                     WebViewController controller) {
        // Order matters below: the WebViewClient must exist before the default factory takes it,
        // the pixel sizes before the layout params, and the WebView before the default
        // ViewabilityObserver that watches it.
        this.adSpaceId = adSpaceId;
        this.adUnitId = adUnitId;
        this.width = width;
        this.height = height;
        this.extraParam = extraParam;
        this.container = container;
        this.jsBuilder = new JsCommandBuilder(dpConverter);
        this.listener = listener;
        this.adRequest = adRequest;
        this.logger = logger;
        this.htmlBuilder = htmlBuilder;
        this.uriParser = uriParser;
        this.webViewClient = createWebViewClient();
        this.handler = handler;
        // A null settings object and a null timeout both fall back to DEFAULT_TIMEOUT_MILLIS, so
        // the value is never null.
        this.timeoutMillis = settings != null && settings.getLoadTimeoutMillis() != null ? settings.getLoadTimeoutMillis() : DEFAULT_TIMEOUT_MILLIS;
        this.viewController = controller;
        // Registered while the state is INITIALIZED, so layout passes before load expect an empty
        // container.
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        logger.verbose("LorlevikAdWebViewHandler", "Start illegal webview changes watching...");

        WebViewFactory webViewFactory = factory == null ? new WebViewFactory(container.getContext(),
                logger,
                DebugFlags.isDebug(),
                chromeClient,
                webViewClient) : factory;
        if (adEnvironment == null) {
            this.adEnvironment = new AdEnvironment(container.getContext());
        } else {
            this.adEnvironment = adEnvironment;
        }
        this.widthPx = dpConverter.convertWidth(width);
        this.heightPx = dpConverter.convertHeight(height);
        this.layoutParams = LayoutParamsFactory.create(this.widthPx, this.heightPx);
        // The WebView is created here but only added to the container by load.
        this.webView = webViewFactory.create();
        if (viewabilityObserver == null) {
            this.viewabilityObserver = new ViewabilityObserver(webView, logger);
        } else {
            this.viewabilityObserver = viewabilityObserver;
        }
        // Both listeners are registered only after every field they touch has been set.
        this.viewabilityObserver.setListener(viewabilityListener);
        this.viewController.addListener(viewTreeListener);
    }

    /**
     * Called for view tree changes reported by the controller.
     */
    private void onIllegalState() {
        failLoad(LorlevikErrorCode.ILLEGAL_STATE);
    }

    /**
     * Runs once both the page-finished and the script-success signals have arrived, in either
     * order. Whichever of handlePageFinished or handleLorlevikUri comes second does the work, and the
     * first one returns at the isReady check.
     */
    private void finishLoad() {
        if (!loadStatus.isReady()) {
            return;
        }
        // Cancelled first so the timeout cannot fail a load that has just succeeded.
        cancelTimeout();

        if (width == null || height == null) {
            throw new IllegalArgumentException("Anomaly pattern detected!");
        }

        // Drops any viewable or exposure registration made before readiness, so updates go out
        // only after the page registers again.
        resetListeners();

        // Read before the scripts are sent; the screen size command is sent only when the observer
        // has a dimension.
        DisplayDimension dim = viewabilityObserver.getDisplayDimension();

        // The same width and height go out as current, maximum and minimum size, so the page sees
        // one fixed size.
        evaluateScript(jsBuilder.setSize(width, height));
        evaluateScript(jsBuilder.setMaxSize(width, height));
        evaluateScript(jsBuilder.setMinSize(width, height));
        evaluateScript(jsBuilder.setPlacement("default"));
        // The ad request is sent only here, once both signals are in.
        evaluateScript(jsBuilder.loadAd(adRequest.requestUrl, adRequest.userAgent, adRequest.locale, adRequest.extras, false));
        if (dim != null) {
            evaluateScript(jsBuilder.setScreenSize(dim));
        }

        // The controller is prepared before the listener learns of success.
        viewController.prepare();

        listener.onLoaded();
    }

    public void destroy() {
        // failLoad, onRenderCrash, verifyViewTree and callers can all reach destroy; a later call
        // returns here without tearing down or notifying again.
        if (state == State.DESTROYED) {
            return;
        }

        // The state is set before any teardown, so a call that comes back into destroy during
        // teardown stops at the guard above.
        state = State.DESTROYED;

        // Stops a pending timeout from firing against a destroyed WebView.
        cancelTimeout();

        viewabilityObserver.stop();

        viewController.release();

        // Removed only if still a child, since an outside change may already have taken it out.
        if (container.indexOfChild(webView) >= 0) {
            container.removeView(webView);
        }
        webView.destroy();

        // Stops the layout checks, so the empty container left behind is not verified again.
        this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        logger.verbose("LorlevikAdWebViewHandler", "Stop illegal webview changes watching.");
        listener.onDestroyed();
    }

    /**
     * verifyViewTree uses this to decide how many children the container must have: none before
     * load and after destroy, exactly the WebView while started.
     */
    enum State {
        INITIALIZED,
        STARTED,
        DESTROYED
    }

    State state = State.INITIALIZED;

    // PJSの成功とcallbackPageFinishedの両方がtrueになった場合、描画開始を許可する
    // jsBuilder.loadAd(...) の実行は trueになったタイミングでのみ行う
    private static class LoadStatus {

        private boolean pjsSucceeded;

        private boolean pageFinished;

        public LoadStatus() {
            pjsSucceeded = false;
            pageFinished = false;
        }

        public boolean isReady() {
            return pjsSucceeded && pageFinished;
        }

        /**
         * Lets handlePageFinished ignore repeated page-finished events.
         */
        public boolean isPageFinished() {
            return pageFinished;
        }

        public void setPageFinished() {
            pageFinished = true;
        }

        public void setPjsSucceeded() {
            pjsSucceeded = true;
        }
    }

    void handleGlobalLayout() {
        verifyViewTree();
    }

    /**
     * Page-finished events before load or after destroy only log a warning.
     */
    void handlePageFinished() {
        if (state != State.STARTED) {
            logger.warn("LorlevikAdWebViewHandler", "Unexpected `onPageFinished` event detected");
            return;
        }
        logger.debug("LorlevikAdWebViewHandler", "onPageFinished");
        // Only the first page-finished event counts, so attach runs once.
        if (loadStatus.isPageFinished()) {
            return;
        }
        // The controller gets the WebView before finishLoad can call prepare.
        viewController.attach(webView);
        loadStatus.setPageFinished();

        finishLoad();
    }

    /**
     * Expects an empty container while INITIALIZED; otherwise verifyViewTree destroys the handler
     * and throws before anything is loaded.
     */
    public void load() {
        verifyViewTree();
        // Set before addView, so the layout pass caused by adding the WebView expects exactly one
        // child at index 0.
        state = State.STARTED;
        // The HTML is built from the ids, the request, the MRAID script from AdEnvironment, the
        // pixel width, the raw size and the extra parameter, and the controller wraps it.
        String html =
                viewController.wrap(
                        this.htmlBuilder.build(
                                this.adSpaceId,
                                this.adUnitId,
                                this.adRequest,
                                this.adEnvironment.loadMraidScript(),
                                this.widthPx,
                                this.width,
                                this.height,
                                this.extraParam,
                                this.logger)
                );
        // The fixed base URL gives the inline HTML that origin for relative loads and page
        // scripts.
        webView.loadDataWithBaseURL("https://pdn.adingo.jp", html, "text/html", "utf-8", null);
        // Added at index 0 with the prepared layout params, which is the position verifyViewTree
        // checks in the STARTED state.
        container.addView(webView, 0, layoutParams);

        // The timeout starts only after the content is queued. It is removed in finishLoad,
        // handleFailedEvent and destroy.
        handler.postDelayed(timeoutTask, timeoutMillis);

        // Viewability watching starts once the WebView is in the container.
        viewabilityObserver.start();
    }

    /**
     * Called by finishLoad, so the page must register its listeners again after readiness.
     */
    private void resetListeners() {
        exposureListened = false;
        viewableListened = false;
    }

    /**
     * Runs on the handler's thread if nothing removed it first; failing with CONNECTION_TIMEOUT
     * also destroys the handler.
     */
    class TimeoutTask implements Runnable {

        @Override
        public void run() {
            logger.warn("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "The timeout period of %d ms has been reached", timeoutMillis));
            failLoad(LorlevikErrorCode.CONNECTION_TIMEOUT);
        }
    }

    /**
     * Safe to call again after the task has run or was removed, since removing an absent Runnable
     * does nothing.
     */
    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * Below 400 gives null, which onHttpError treats as no failure; 400 gives BAD_REQUEST, and any
     * other status such as 404 or 503 gives SERVER_ERROR.
     */
    static LorlevikErrorCode mapHttpStatus(int statusCode) {
        if (statusCode < 400) {
            return null;
        }
        switch (statusCode) {
            case 400:
                return LorlevikErrorCode.BAD_REQUEST;
            default:
                return LorlevikErrorCode.SERVER_ERROR;
        }
    }

    /**
     * Codes not listed, such as the -1 used when no code is available, map to UNKNOWN.
     */
    static LorlevikErrorCode mapWebErrorCode(int code) {
        switch (code) {
            case WebViewClient.ERROR_BAD_URL:
                return LorlevikErrorCode.BAD_REQUEST;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_CONNECT:
                return LorlevikErrorCode.LOAD_FAILED;
            case WebViewClient.ERROR_TIMEOUT:
                return LorlevikErrorCode.CONNECTION_TIMEOUT;
            default:
                return LorlevikErrorCode.UNKNOWN;
        }
    }

    /**
     * Every callback only hands off to a method of this handler, so the logic can be called
     * directly without a WebView.
     */
    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                handlePageFinished();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Integer errorCode = null;
                // Without this feature the code stays null, and onWebResourceError then maps it as
                // -1 and reports UNKNOWN.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_CODE)) {
                    errorCode = error.getErrorCode();
                }

                String url = request.getUrl().toString();
                onWebResourceError(url, errorCode);
            }

            // Older callback form; it reports through the same path as the newer overload.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onWebResourceError(failingUrl, errorCode);
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The request URL is checked against the URL set in onHttpError, so HTTP errors
                // from other resources only log.
                int statusCode = errorResponse.getStatusCode();
                String url = request.getUrl().toString();
                onHttpError(url, statusCode);
            }

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The callback only exists from API level O, so this branch throws before calling
                // getters that lower levels lack.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    throw new IllegalStateException("Anomaly pattern detected!");
                }
                return handleRenderProcessGone(detail);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only logs the request in a curl-like form in debug builds; the request itself
                // goes on unchanged through the default implementation.
                if (DebugFlags.isDebug()) {
                    String userAgentHeader = request.getRequestHeaders().get("User-Agent");
                    String userAgent = userAgentHeader == null ? "N/A" : userAgentHeader;
                    LorlevikInternalLog.d("LorlevikAdWebViewHandler",
                            "WebView InterceptRequest as curl '%s' -H 'User-Agent: %s'",
                            request.getUrl().toString(),
                            userAgent);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself; every link,
                // including the internal schemes, goes through handleUrl instead.
                handleUrl(Uri.parse(url));
                return true;
            }

            @SuppressWarnings("NullableProblems")
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer overload with the same handling as the string form above.
                handleUrl(request.getUrl());
                return true;
            }
        };

    }

    /**
     * An error for a URL in the set fails the load with the mapped code, and a timeout code is
     * also logged; errors for other URLs are only logged.
     */
    void onWebResourceError(String url, Integer errorCode) {
        if (AdWebViewHandler.trustedUrls.contains(url)) {
            LorlevikErrorCode error = mapWebErrorCode(errorCode != null ? errorCode : -1);
            if (error == LorlevikErrorCode.CONNECTION_TIMEOUT) {
                logger.warn("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "Timeout detected: %s", url));
            }
            failLoad(error);
        } else {
            logger.warn("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "Transmission error detected from %s. WebViewClientErrorCode: %d", url, errorCode));
        }
    }

    /**
     * For a URL in the set, a status below 400 is ignored and any higher one fails the load; other
     * URLs are only logged.
     */
    void onHttpError(String url, int statusCode) {
        if (AdWebViewHandler.trustedUrls.contains(url)) {
            LorlevikErrorCode error = AdWebViewHandler.mapHttpStatus(statusCode);
            if (error != null) {
                failLoad(error);
            }
        } else {
            logger.warn("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "Http error detected from %s. StatusCode: %d", url, statusCode));
        }
    }

    /**
     * Loads a Chromium debug URL that ends the render process, which drives the
     * onRenderProcessGone path.
     */
    void crashWebView() {
        webView.loadUrl("chrome://crash");
    }

    boolean handleRenderProcessGone(RenderProcessGoneDetail detail) {
        // didCrash tells a renderer crash apart from the system ending the process; either way the
        // listener is told and the handler destroyed.
        onRenderCrash(detail.didCrash());
        return true; // true を返すとアプリ側で処理済みとして扱われ、アプリ自体は終了されない
    }

    /**
     * The custom scheme is matched case-sensitively and mraid case-insensitively; any other URI
     * goes to the listener only if Utils.isValidUrl accepts it, and is otherwise dropped without a
     * log.
     */
    void handleUrl(Uri uri) {
        logger.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "onUrlCalled: %s", uri.toString()));
        String scheme = uri.getScheme();
        String PERMIT_SCHEME = "lorlevik";
        if (PERMIT_SCHEME.equals(scheme)) {
            handleLorlevikUri(uri);
        } else if ("mraid".equalsIgnoreCase(scheme)) {
            handleMraidUri(uri);
        } else if (Utils.isValidUrl(uri.toString())) {
            listener.onUrlOpened(uri);
        }
    }

    /**
     * Confirming ends the dialog in the page as if the user accepted it, and returning true stops
     * the WebView from showing its own dialog.
     */
    boolean confirmDialog(JsResult result) {
        logger.warn("LorlevikAdWebViewHandler", "Dialog prevented and confirmed.");
        result.confirm();
        return true;
    }

    /**
     * The console level is mapped to a LogWriter level, so page errors and warnings keep their
     * level in the log.
     */
    void logConsoleMessage(ConsoleMessage message) {
        if (message == null) {
            return;
        }
        LogWriter.LogLevel logLevel = LogWriter.LogLevel.convertFromConsoleMessage(message.messageLevel());
        logger.log(logLevel, "LorlevikAdWebViewHandler", String.format(Locale.ROOT, "WebView: %s", message.message()));
    }

    /**
     * Example: STARTED with the WebView and one more view gives a child count of 2, so the check
     * fails, destroy runs and reports onDestroyed, and then the exception reaches the caller, the
     * layout listener or load.
     */
    void verifyViewTree() {
        boolean isValid;
        switch (state) {
            case INITIALIZED:
            case DESTROYED:
                isValid = container.getChildCount() == 0 && container.indexOfChild(webView) == -1;
                break;
            case STARTED:
                isValid = container.getChildCount() == 1 && container.indexOfChild(webView) == 0;
                break;
            default:
                throw new IllegalStateException("Anomaly state detected!");
        }

        if (!isValid) {
            destroy();
            throw new IllegalStateException("ViewTree has modified from outside.");
        }
    }

    /**
     * The listener hears of the failure before destroy, while the WebView is still in the
     * container, and onDestroyed follows.
     */
    private void failLoad(LorlevikErrorCode errorCode) {
        listener.onFailedToLoad(errorCode);
        destroy();
    }

    /**
     * Same order as failLoad: the listener is told first, which matches the note on
     * onRenderProcessGone.
     */
    void onRenderCrash(boolean didCrash) {
        listener.onRenderProcessGone(didCrash);
        destroy();
    }

    /**
     * The URI host names the result; an unknown host is only logged and leaves the load waiting
     * for another signal or the timeout.
     */
    private void handleLorlevikUri(Uri uri) {
        logger.debug("LorlevikAdWebViewHandler", "onPjsNotification");
        PjsResult type = PjsResult.parse(uri.getHost());
        if (type == null) {
            logger.warn("LorlevikAdWebViewHandler", "Unsupported internal event detected.");
            return;
        }

        switch (type) {
            case SUCCEEDED:
                // If onPageFinished has already come, this call to finishLoad completes the load.
                loadStatus.setPjsSucceeded();

                finishLoad();
                return;
            case FAILED:
                // Fails the load with the code taken from the URI's query.
                handleFailedEvent(uri);
        }
    }

    /**
     * An event that cannot be parsed is still answered with nativeCallComplete for its host when
     * it has one; parsed events are dispatched by their subtype.
     */
    private void handleMraidUri(Uri uri) {
        AdEvent event = AdEvent.parse(uri);

        if (event == null) {
            logger.warn("LorlevikAdWebViewHandler", "Unsupported ad event detected.");
            if (uri.getHost() != null) {
                evaluateScript(jsBuilder.nativeCallComplete(uri.getHost()));
            }
        } else if (event instanceof AdEvent.OpenEvent) {
            handleOpen((AdEvent.OpenEvent) event);
        } else if (event instanceof AdEvent.ListenerEvent) {
            handleEventListener((AdEvent.ListenerEvent) event);
        } else if (event instanceof AdEvent.VideoEvent) {
            handleVideo((AdEvent.VideoEvent) event);
        } else {
            throw new IllegalArgumentException("Anomaly pattern detected!");
        }
    }

    void onViewabilityChanged(float displayRate, boolean isPaused, boolean isShown, boolean isDetached) {
        // The ad counts as viewable only when it is shown, not paused or detached, and at least
        // half displayed.
        boolean viewable = !isPaused && isShown && !isDetached && displayRate >= 0.5f;
        if (viewableListened) {
            logger.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "isViewable: %b", viewable));
            evaluateScript(jsBuilder.setIsViewable(viewable));
        } else {
            logger.verbose("LorlevikAdWebViewHandler", "isViewable has not listened yet.");
        }

        if (exposureListened) {
            // The rate is scaled to a whole percent and clamped to 0..100. For example, 0.734
            // becomes 73, a negative rate becomes 0, and 1.2 becomes 100. A paused, hidden or
            // detached ad reports 0.
            int viewability = (!isPaused && isShown && !isDetached) ? Math.min(Math.round(Math.max(100 * displayRate, 0)), 100) : 0;
            logger.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "viewability: %d", viewability));
            evaluateScript(jsBuilder.setExposure(viewability));
        } else {
            logger.verbose("LorlevikAdWebViewHandler", "viewability has not listened yet.");
        }
    }

    /**
     * The listener is asked to play only when the event has a URL, and only then is the call
     * acknowledged.
     */
    private void handleVideo(AdEvent.VideoEvent event) {
        String videoUrl = event.getUrl();

        if (videoUrl == null) {
            logger.warn("LorlevikAdWebViewHandler", "Invalid video url detected.");
        } else {
            listener.onPlayVideo(videoUrl);
            evaluateScript(jsBuilder.nativeCallComplete(JsAction.PLAY_VIDEO.value));
        }
    }

    /**
     * Acknowledged before the type is checked, so unsupported listener types also get a
     * completion.
     */
    private void handleEventListener(AdEvent.ListenerEvent event) {
        AdEvent.ListenerEvent.ListenerType type = event.getType();

        evaluateScript(jsBuilder.nativeCallComplete(JsAction.ADD_EVENT_LISTENER.value));

        if (type == null) {
            logger.warn("LorlevikAdWebViewHandler", "Unsupported event listener type detected.");
            return;
        }

        switch (type) {
            case VIEWABLE_CHANGE:
                viewableListened = true;
                // Asks for a check now, so the page gets a current value without waiting for the
                // next change.
                viewabilityObserver.requestViewabilityCheck();
                return;
            case EXPOSURE_CHANGE:
                exposureListened = true;
                viewabilityObserver.requestViewabilityCheck();
                return;
            case READY:
                // READY is answered by sending the ready event back to the page.
                evaluateScript(jsBuilder.notifyReadyEvent());
        }
    }

    /**
     * The parsed URI goes through handleUrl, so an ordinary URL reaches onUrlOpened and an mraid
     * URI is dispatched again; a null URL or null parse is only logged and not acknowledged.
     */
    private void handleOpen(AdEvent.OpenEvent event) {
        String openUrl = event.getUrl();
        Uri uri;
        if (openUrl != null && ((uri = uriParser.parseUri(openUrl)) != null)) {
            handleUrl(uri);
            evaluateScript(jsBuilder.nativeCallComplete(JsAction.OPEN.value));
        } else {
            logger.warn("LorlevikAdWebViewHandler", "Invalid URL detected.");
        }
    }

    private void handleFailedEvent(Uri uri) {
        cancelTimeout();
        // The code query parameter is parsed and mapped, and failLoad then reports it and destroys
        // the handler.
        failLoad(ErrorCodeMapper.toLorlevikErrorCode(ErrorCodeMapper.parseCode(uri.getQueryParameter("code"))));
    }

    /**
     * Each script is logged at debug level, and since no result callback is given, the script's
     * return value is dropped.
     */
    private void evaluateScript(String script) {
        logger.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "JS: `%s`", script));
        if (canEvaluateJavascript()) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(String.format("javascript:%s", script));
        }
    }

    private boolean canEvaluateJavascript() {
        return true;
    }

    /**
     * Lets the injectable constructor swap out Uri.parse; handleOpen treats a null result as an
     * invalid URL.
     */
    interface UriParser {
        Uri parseUri(String str);
    }

    /**
     * Callbacks on the main flow: onLoaded after both load signals, onFailedToLoad or
     * onRenderProcessGone before teardown, and onDestroyed at the end of destroy.
     */
    public interface Listener {

        /**
         * コンテント要求のためのWebViewロードが成功した時に呼ばれる
         */
        void onLoaded();

        /**
         * コンテント要求のためのWebViewロードが失敗した時に呼ばれる
         *
         * @param code 失敗理由
         */
        void onFailedToLoad(LorlevikErrorCode code);

        /**
         * LPやDLページを開くなど外部ページを要求された時
         *
         * @param uri 要求されたURI
         */
        void onUrlOpened(Uri uri);

        /**
         * 広告の再生制御が呼ばれ、ビデオ広告の再生が必要な時呼ばれる
         *
         * @param videoUrl ビデオ広告再生のためのアセットURL
         */
        void onPlayVideo(String videoUrl);

        /**
         * WebViewのレンダープロセスが終了した時に呼ばれる
         *
         * @param didCrash レンダープロセスがクラッシュにより終了したかどうか
         * @note このメソッドの呼び出し中はWebViewはまだAdViewから取り除かれていない
         */
        void onRenderProcessGone(boolean didCrash);

        /**
         * 成功時も失敗時も、AdView上のWebViewが閉じた時に呼ばれる
         */
        void onDestroyed();
    }
}
