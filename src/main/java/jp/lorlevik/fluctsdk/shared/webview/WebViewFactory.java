/*
 * Builds a configured WebView from the context, log writer, development flag and optional clients
 * that the factory holds. create constructs the view and attaches both clients. It then runs a
 * fixed series of static helpers, each adjusting one group of WebSettings or view flags, and
 * returns the view. The development flag is read in two places: it widens mixed-content handling
 * on the settings, and it turns on web contents debugging, which is a static WebView switch rather
 * than a per-view setting. Each create call returns a new WebView, and the factory keeps no
 * reference to the views it makes.
 */
package jp.lorlevik.fluctsdk.shared.webview;

import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import jp.lorlevik.fluctsdk.shared.LogWriter;

/**
 * WebViewの初期化のみを責務とする。
 */

public class WebViewFactory {

    private static final String TAG = "WebViewFactory";

    private final Context context;
    private final LogWriter log;
    private final boolean isSdkDevelopment;
    /**
     * Both clients may be null and are passed unchanged to every WebView that create builds.
     */
    private final WebChromeClient chrome;
    private final WebViewClient client;

    public WebViewFactory(
            @NonNull Context context,
            @NonNull LogWriter log,
            boolean isSdkDevelopment,
            @Nullable WebChromeClient chrome,
            @Nullable WebViewClient client) {
        this.context = context;
        this.log = log;
        this.isSdkDevelopment = isSdkDevelopment;
        this.chrome = chrome;
        this.client = client;
    }

    /**
     * The helpers do not read each other's results. configureWebDebugger ignores the new view
     * entirely and changes a process-wide flag, so once any factory with the development flag has
     * run create, every WebView in the process is debuggable.
     */
    public WebView create() {
        final WebView webView = new WebView(context);
        webView.setWebChromeClient(chrome);
        webView.setWebViewClient(client);
        enablePlugin(webView.getSettings());
        disableFileAccess(webView.getSettings());
        configureMixedContent(isSdkDevelopment, webView.getSettings());
        disableScroll(webView);
        disableZoom(webView.getSettings());
        enableJavaScript(webView.getSettings());
        enableMediaPlayback(webView.getSettings());
        // A transparent background lets whatever sits behind the WebView show through where the
        // page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        configureDatabase(context, webView.getSettings());
        configureWebDebugger(isSdkDevelopment, log);
        return webView;
    }

    private static void enablePlugin(WebSettings settings) {
        settings.setPluginState(WebSettings.PluginState.ON);
    }

    private static void disableFileAccess(WebSettings settings) {
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    private static void configureMixedContent(boolean isSdkDevelopment, WebSettings settings) {
        // When the flag is false, the mixed-content mode is left at the WebView default.
        if (isSdkDevelopment) {
            // Mixed content is only allowed in SDK development builds.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * setScrollContainer(false) keeps the view out of the window's scrollable containers, so it is
     * not used to decide resizing when the soft keyboard opens.
     */
    private static void disableScroll(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setScrollContainer(false);
    }

    private static void disableZoom(WebSettings webSettings) {
        webSettings.setSupportZoom(false);
    }

    private static void enableJavaScript(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        // DOM storage is enabled together with JavaScript, so page scripts can use localStorage
        // and sessionStorage.
        settings.setDomStorageEnabled(true);
    }

    private static void enableMediaPlayback(WebSettings settings) {
        // Media may start without a user tap, so autoplaying content can begin as soon as the page
        // loads.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    private static void configureDatabase(Context context, WebSettings settings) {
        // For any other context the database path keeps its default.
        if (context instanceof InputMethodService) {
            // Input method services get their own database directory.
            File databasePath = context.getDir("databases_ims", Context.MODE_PRIVATE);
            // getDir creates the directory if it is missing, so the path handed to the settings
            // exists.
            settings.setDatabasePath(databasePath.getAbsolutePath());
        }
    }

    private static void configureWebDebugger(boolean isSdkDevelopment, LogWriter log) {
        // Debugging is only ever switched on. The false branch just logs and does not turn off a
        // flag that an earlier call enabled.
        if (isSdkDevelopment) {
            WebView.setWebContentsDebuggingEnabled(true);
            log.debug(TAG, "WebContentsDebugging is enabled.");
        } else {
            log.debug(TAG, "WebContentsDebugging is disabled.");
        }
    }

}
