/*
 * Turns visibility reports into three one-shot events: impression, 50% viewable and 100% viewable.
 * Each report from the observer listener re-checks all three thresholds. When a threshold is met,
 * a runnable is posted on the handler. If the condition lapses before the runnable runs, it is
 * cancelled. Each event keeps its own pending runnable and fired flag. Once an event has fired, it
 * is never reported again, even after stop().
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import jp.lorlevik.fluctsdk.shared.viewability.ViewabilityObserver;

/**
 * <p>
 * アクティブビュー判定を行う
 * </p>
 */
public class ViewabilityTracker {

    public interface Listener {
        void onVisibilityChanged(EventType type);
    }

    /**
     * MRC50 and MRC100 must hold without a break for this long, 1000 ms by default, before they
     * fire.
     */
    private static final long DEFAULT_VIEWABLE_DURATION_MILLIS = TimeUnit.SECONDS.toMillis(1);
    /**
     * A zero delay still runs on a later handler turn, so a report that drops visibility before
     * then cancels the impression.
     */
    private static final long DEFAULT_IMPRESSION_DURATION_MILLIS = 0;

    private final Listener listener;
    private final Handler handler;
    private final long viewableDurationMillis;

    /**
     * A pending field is null when no timer is running; a fired flag is only ever set to true,
     * never cleared.
     */
    private Runnable pendingImpression;
    private boolean impressionFired = false;

    private Runnable pendingMrc50;
    private boolean mrc50Fired = false;

    private Runnable pendingMrc100;
    private boolean mrc100Fired = false;

    public ViewabilityTracker(Listener listener) {
        this(listener, new Handler(Looper.getMainLooper()), DEFAULT_VIEWABLE_DURATION_MILLIS);
    }

    /**
     * The listener is called on the handler's thread, so the one-argument constructor delivers
     * events on the main thread.
     */
    public ViewabilityTracker(Listener listener, Handler handler, long viewableDurationMillis) {
        this.listener = listener;
        this.handler = handler;
        this.viewableDurationMillis = viewableDurationMillis;
    }

    private final ViewabilityObserver.IListener viewabilityListener = new ViewabilityObserver.IListener() {
        @Override
        public void onChangesDetected(float visibleRatio,
                boolean isPaused, boolean isShown, boolean isDetached) {
            // Paused, not shown or detached blocks all three events whatever the visible ratio.
            final boolean isReady = !(isPaused || !isShown || isDetached);

            // Example with the 1000 ms default: a ready report at ratio 0.6 posts the impression,
            // starts the MRC50 timer and cancels any MRC100 timer. Dropping to 0.4 after 700 ms
            // cancels MRC50, and a later return to 0.5 restarts the full 1000 ms.
            evaluateThreshold(EventType.IMPRESSION, isReady && visibleRatio > 0.f, DEFAULT_IMPRESSION_DURATION_MILLIS);
            evaluateThreshold(EventType.VIEWABLE_MRC50, isReady && visibleRatio >= 0.5f, viewableDurationMillis);
            evaluateThreshold(EventType.VIEWABLE_MRC100, isReady && visibleRatio >= 1.f, viewableDurationMillis);
        }
    };

    /**
     * The same instance is returned on every call; it must be registered with the observer for any
     * event to fire.
     */
    public ViewabilityObserver.IListener getViewabilityListener() {
        return viewabilityListener;
    }

    /**
     * タイマーを止めること
     */
    public void stop() {
        // Only the timers are cancelled and the fired flags stay as they are, so a later report
        // can still start timers for events that have not yet fired.
        cancelPending(EventType.IMPRESSION);
        cancelPending(EventType.VIEWABLE_MRC50);
        cancelPending(EventType.VIEWABLE_MRC100);
    }

    /**
     * The order matters. A fired event is ignored, a failed match cancels its timer, and an
     * existing timer is kept.
     */
    private void evaluateThreshold(final EventType type, boolean isMatch, long durationMillis) {
        if (isFired(type)) {
            return;
        }
        if (!isMatch) {
            cancelPending(type);
            return;
        }
        // Keeping the existing timer stops repeated matching reports from posting extra runnables
        // or pushing back the fire time.
        if (getPending(type) != null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isFired(type)) {
                    return;
                }
                // The flag is set before the listener is called, so a report arriving from inside
                // the callback is ignored by evaluateThreshold.
                setFired(type);
                listener.onVisibilityChanged(type);
            }
        };
        setPending(type, runnable);
        handler.postDelayed(runnable, durationMillis);
    }

    /**
     * Maps each event type to its field and throws IllegalStateException for any other type.
     * setPending, isFired and setFired use the same switch, so a new EventType needs a case in all
     * four.
     */
    private Runnable getPending(EventType type) {
        switch (type) {
            case IMPRESSION:
                return pendingImpression;
            case VIEWABLE_MRC50:
                return pendingMrc50;
            case VIEWABLE_MRC100:
                return pendingMrc100;
            default:
                throw new IllegalStateException("Unexpected EventType: " + type);
        }
    }

    private void setPending(EventType type, Runnable pending) {
        switch (type) {
            case IMPRESSION:
                this.pendingImpression = pending;
                return;
            case VIEWABLE_MRC50:
                this.pendingMrc50 = pending;
                return;
            case VIEWABLE_MRC100:
                this.pendingMrc100 = pending;
                return;
            default:
                throw new IllegalStateException("Unexpected EventType: " + type);
        }
    }

    /**
     * Removing the callback and clearing the field lets a later match schedule a fresh timer with
     * the full duration.
     */
    private void cancelPending(EventType type) {
        Runnable pending = getPending(type);
        if (pending != null) {
            this.handler.removeCallbacks(pending);
            setPending(type, null);
        }
    }

    private boolean isFired(EventType type) {
        switch (type) {
            case IMPRESSION:
                return impressionFired;
            case VIEWABLE_MRC50:
                return mrc50Fired;
            case VIEWABLE_MRC100:
                return mrc100Fired;
            default:
                throw new IllegalStateException("Unexpected EventType: " + type);
        }
    }

    private void setFired(EventType type) {
        switch (type) {
            case IMPRESSION:
                this.impressionFired = true;
                return;
            case VIEWABLE_MRC50:
                this.mrc50Fired = true;
                return;
            case VIEWABLE_MRC100:
                this.mrc100Fired = true;
                return;
            default:
                throw new IllegalStateException("Unexpected EventType: " + type);
        }
    }

}
