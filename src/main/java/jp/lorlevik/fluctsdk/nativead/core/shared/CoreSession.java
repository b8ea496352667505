/*
 * Holds a loaded NativeAd and its downloaded assets for the time the ad is on screen. start and
 * destroy bound the window in which impression and event trackers may fire, and firedEvents keeps
 * each event type to a single firing. Click and privacy handling open URLs through ACTION_VIEW
 * intents. Every tracker request goes to one shared background thread, where a failure is only
 * logged.
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.HttpClient;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.NativeAd;
import jp.lorlevik.fluctsdk.shared.LogWriter;

/**
 * A loaded native ad while it is shown: it fires the ad's trackers and opens its links. Trackers
 * fire only between start and destroy, and each event type at most once.
 */
public class CoreSession {
    private static final String TAG = "CoreSession";
    /**
     * One static single-thread executor serves every session, so tracker requests from all ads are
     * sent one at a time in the order they were submitted.
     */
    private static final ExecutorService trackerExecutor = Executors.newSingleThreadExecutor();

    public abstract static class Result {
        private Result() {
        }

        public static class Succeeded extends Result {
        }

        public static class Failed extends Result {
            private final Throwable exception;

            public Failed(final Throwable exception) {
                this.exception = exception;
            }

            public Throwable getException() {
                return exception;
            }
        }
    }

    private final NativeAd ad;
    private final CachedAssets assets;
    private final LogWriter logger;
    /**
     * Records the event types already fired; entries are never removed, so a type fires at most
     * once for the life of the session.
     */
    private final Set<EventType> firedEvents = EnumSet.noneOf(EventType.class);
    private boolean started;
    private boolean destroyed;

    public CoreSession(final NativeAd ad, final CachedAssets assets, final LogWriter logger) {
        this.ad = ad;
        this.assets = assets;
        this.logger = logger;
    }

    public CachedAssets getAssets() {
        return assets;
    }

    public void start() {
        started = true;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * The impression trackers and the impression event trackers, once.
     */
    public void fireImpressionIfNeeded() {
        // The impression sends both the plain impression trackers and the event trackers of type
        // IMPRESSION, behind one shared once-only flag.
        if (markFired(EventType.IMPRESSION)) {
            sendAll(ad.getImpTrackers());
            sendEventTrackers(EventType.IMPRESSION);
        }
    }

    /**
     * The event trackers of the type, once.
     */
    public void fireEventIfNeeded(final EventType type) {
        if (markFired(type)) {
            sendEventTrackers(type);
        }
    }

    private boolean markFired(final EventType type) {
        // The checks run in order: a call before start returns false without recording the type,
        // so the same event can still fire after start; after destroy, nothing fires; otherwise
        // Set.add is true only on the first call for a type.
        return started && !destroyed && firedEvents.add(type);
    }

    /**
     * Only IMG trackers can be fired here; a JS tracker needs a page to run in and is skipped.
     */
    private void sendEventTrackers(final EventType type) {
        for (NativeAd.TrackerEvent tracker : ad.getTrackers()) {
            // Only trackers whose event type matches are considered.
            if (tracker.type != type) {
                continue;
            }
            if (tracker.method == EventTrackingMethod.IMG) {
                send(tracker.url);
            } else {
                logger.debug(TAG, "Skipped " + tracker.method + " tracker of " + type);
            }
        }
    }

    /**
     * Fires the click trackers and opens the link, or its fallback when nothing can open the link.
     */
    public Result handleClick(final Context context) {
        final NativeAd.Link link = ad.getLink();
        // Click trackers are not gated by start or destroy and are not deduplicated, so every call
        // sends them again before the link is opened.
        sendAll(link.clickTrackers);
        try {
            open(context, link.url);
        } catch (ActivityNotFoundException e) {
            // The fallback is tried only when no activity can handle the main URL; other
            // exceptions from startActivity propagate to the caller.
            if (link.fallback == null) {
                return new Result.Failed(e);
            }
            return handlePageOpen(context, link.fallback);
        }
        return new Result.Succeeded();
    }

    public Result handlePrivacyClick(final Context context) {
        if (ad.getPrivacy() == null) {
            // A missing privacy URL is reported as a failed result rather than thrown.
            return new Result.Failed(new IllegalStateException("privacy omitted"));
        }
        return handlePageOpen(context, ad.getPrivacy());
    }

    private Result handlePageOpen(final Context context, final String url) {
        try {
            open(context, url);
            return new Result.Succeeded();
        } catch (ActivityNotFoundException e) {
            return new Result.Failed(e);
        }
    }

    private static void open(final Context context, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, for example when an application context is passed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void sendAll(final List<String> urls) {
        for (String url : urls) {
            send(url);
        }
    }

    /**
     * Requests the URL on a worker thread; a failure is only logged.
     */
    private void send(final String url) {
        trackerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpClient.HttpResponse response = new HttpClient().request(new URL(url));
                    try {
                        // Only the response code is read; the body is ignored, and the finally
                        // block closes the response.
                        response.getResponseCode();
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    // A malformed tracker URL is also an IOException and lands here; failed
                    // trackers are not retried.
                    logger.warn(TAG, "Failed to send tracker " + url, e);
                }
            }
        });
    }
}
