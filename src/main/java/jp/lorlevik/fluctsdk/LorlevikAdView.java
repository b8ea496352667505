/*
 * A FrameLayout that shows one banner. loadAd builds an AdRequest from the ids, targeting and
 * optional bid-lift key, then passes it with this view and the size to a new AdWebViewHandler and
 * starts the load. handlerListener receives that handler's callbacks: load results, render-process
 * loss and destruction go to the Listener, and opened URLs and video plays become VIEW intents
 * through open. onLeftApplication is sent only after open has started an activity without error.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import jp.lorlevik.fluctsdk.internal.obfuscated.ActivityUtils;
import jp.lorlevik.fluctsdk.internal.obfuscated.AdRequest;
import jp.lorlevik.fluctsdk.internal.obfuscated.AdWebViewHandler;
import jp.lorlevik.fluctsdk.internal.obfuscated.HtmlBuilder;
import jp.lorlevik.fluctsdk.internal.obfuscated.WebViewController;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.MediaId;

/**
 * A banner ad of the ad space that the group and unit ids name, width x height dp in size. loadAd
 * builds the ad's page and loads it into a WebView inside this view (AdWebViewHandler). A URL
 * that the ad opens, a click, is shown by another application, e.g. the browser.
 */
public class LorlevikAdView extends FrameLayout {

    public interface Listener {

        void onLoaded();

        /**
         * Also called when the ad fails after it has loaded, e.g. when the page reports a failure
         * or the WebView's renderer is gone.
         */
        void onFailedToLoad(LorlevikErrorCode errorCode);

        /**
         * A URL the ad opened is shown by another application.
         */
        void onLeftApplication();

        /**
         * The WebView has been removed and destroyed, after a failure: the view shows no ad any
         * more.
         */
        void onUnloaded();
    }

    /**
     * Settings of a load. A null load timeout means the default of 5000 ms.
     */
    public static class Settings {
        private final Long loadTimeoutMillis;

        public Settings(Long loadTimeoutMillis) {
            this.loadTimeoutMillis = loadTimeoutMillis;
        }

        public Long getLoadTimeoutMillis() {
            return loadTimeoutMillis;
        }
    }

    private final String groupId;
    private final String unitId;
    private final int width;
    private final int height;
    private final LorlevikAdRequestTargeting targeting;
    private final String bidLiftKey;
    private final Listener listener;
    /**
     * One writer per view, tagged with its group and unit ids, used by both the handler and open's
     * warning.
     */
    private final LogWriter logger;

    /**
     * Built once per view, so every handler created by loadAd reports to the same Listener.
     */
    private final AdWebViewHandler.Listener handlerListener = new AdWebViewHandler.Listener() {
        @Override
        public void onLoaded() {
            listener.onLoaded();
        }

        @Override
        public void onFailedToLoad(LorlevikErrorCode code) {
            listener.onFailedToLoad(code);
        }

        @Override
        public void onUrlOpened(Uri uri) {
            open(uri);
        }

        @Override
        public void onPlayVideo(String videoUrl) {
            // The device's player, or the browser, plays it.
            open(Uri.parse(videoUrl));
        }

        @Override
        public void onRenderProcessGone(boolean didCrash) {
            // A lost render process is always reported as LOAD_FAILED, whether or not it crashed,
            // because didCrash is not read.
            listener.onFailedToLoad(LorlevikErrorCode.LOAD_FAILED);
        }

        @Override
        public void onDestroyed() {
            // The view's own Listener hears destruction as onUnloaded.
            listener.onUnloaded();
        }
    };

    /**
     * Targeting may be null: the ad request then carries none.
     */
    public LorlevikAdView(Context context,
                          String groupId,
                          String unitId,
                          int width,
                          int height,
                          LorlevikAdRequestTargeting targeting,
                          Listener listener) {
        // The public constructor passes a null bid-lift key, so banners built by apps carry none.
        this(context, groupId, unitId, width, height, targeting, null, listener);
    }

    /**
     * The bid-lift key, when not null, goes with the ad request.
     */
    LorlevikAdView(Context context,
                   String groupId,
                   String unitId,
                   int width,
                   int height,
                   LorlevikAdRequestTargeting targeting,
                   String bidLiftKey,
                   Listener listener) {
        super(context);
        this.groupId = groupId;
        this.unitId = unitId;
        this.width = width;
        this.height = height;
        this.targeting = targeting;
        this.bidLiftKey = bidLiftKey;
        this.listener = listener;
        this.logger = new LogWriterImpl(groupId, unitId);
    }

    public void loadAd() {
        // Each call creates a new AdRequest and AdWebViewHandler, and the view keeps no field for
        // either.
        AdRequest adRequest = AdRequest.create(getContext(), new MediaId(groupId, unitId), targeting, bidLiftKey);
        // The Handler is bound to the main looper, so work posted through it runs on the UI
        // thread.
        new AdWebViewHandler(this,
                adRequest,
                groupId,
                unitId,
                width,
                height,
                null,
                handlerListener,
                logger,
                new HtmlBuilder(),
                new Handler(Looper.getMainLooper()),
                null,
                new WebViewController()).load();
    }

    /**
     * Started from the activity that shows the ad; from any other context, in a new task. Without
     * an application for the URL, only a warning is logged.
     */
    private void open(Uri uri) {
        // A null result means no activity was found for this view, and the view's context starts
        // the intent instead.
        Activity activity = ActivityUtils.getActivity(this);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (activity == null) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            (activity != null ? activity : getContext()).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Returning here skips onLeftApplication, so the listener hears of leaving only when
            // startActivity did not throw.
            logger.warn("LorlevikAdView", "No application opens " + uri, e);
            return;
        }
        listener.onLeftApplication();
    }
}
