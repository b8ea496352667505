/*
 * Shares one pending list between callers on any thread, the main-looper timer and the single
 * sender thread, and guards it by locking on the list itself. schedule adds an event and restarts
 * the timer, flush drains the list into a batch, and the sender puts failed events back.
 */
package jp.lorlevik.fluctsdk.eventlogger;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Batches events: a batch goes to the callback once no event has come for the debounce interval,
 * or at once when limitSize events are waiting. The callback runs on a worker thread, one batch
 * at a time; the events it returns (those that failed) go first into the next batch, which goes at
 * the latest one interval later.
 */
public class EventLogger<T> {
    public interface ICallback<T> {
        /**
         * @return the events that were not delivered
         */
        List<T> debounced(List<T> originals);
    }

    private final long debounceIntervalMillis;
    private final ICallback<T> callback;
    /**
     * Once the list reaches this size, the batch goes without waiting; with a limit of 1 or less,
     * every event goes alone.
     */
    private final int limitSize;
    private final List<T> pending = new ArrayList<>();
    /**
     * The interval is counted on the main looper's clock.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so callback calls never overlap and batches go out in the order they were
     * flushed.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * One shared instance, so that removeCallbacks can cancel the post that is still waiting.
     */
    private final Runnable flush = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public EventLogger(long debounceIntervalMillis, ICallback<T> callback, int limitSize) {
        this.debounceIntervalMillis = debounceIntervalMillis;
        this.callback = callback;
        this.limitSize = limitSize;
    }

    /**
     * May be called on any thread.
     */
    public void schedule(T event) {
        boolean full;
        synchronized (pending) {
            pending.add(event);
            full = pending.size() >= limitSize;
        }
        // Each event restarts the wait. For example, with a 1000 ms interval and events at 0 and
        // 800 ms, one batch of both goes at 1800 ms.
        timer.removeCallbacks(flush);
        if (full) {
            // Runs on the caller's thread, but it only copies the list and hands the batch to the
            // sender.
            flush();
        } else {
            timer.postDelayed(flush, debounceIntervalMillis);
        }
    }

    private void flush() {
        final List<T> batch;
        synchronized (pending) {
            // The copy is taken under the lock, so events added while the batch is being sent land
            // in the next batch.
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        // With nothing waiting, the callback is not called at all.
        if (batch.isEmpty()) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                List<T> failed = callback.debounced(batch);
                if (failed.isEmpty()) {
                    return;
                }
                synchronized (pending) {
                    // Failed events go before anything that arrived during the send, and keep
                    // their order.
                    pending.addAll(0, failed);
                }
                timer.removeCallbacks(flush);
                // A new event can push this retry back again, because schedule also restarts the
                // same timer.
                timer.postDelayed(flush, debounceIntervalMillis);
            }
        });
    }
}
