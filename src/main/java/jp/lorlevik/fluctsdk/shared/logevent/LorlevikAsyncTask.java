/*
 * Runs a task across two threads. execute calls onPreExecute at once on the caller's thread,
 * queues doInBackground on the Feature's single-thread executor, and then posts the result to the
 * main looper for onPostExecute. Tasks of the same Feature share one executor, so their background
 * steps never overlap and run in the order they were submitted.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task whose doInBackground runs on the worker thread of its feature, while onPreExecute and
 * onPostExecute run on the main thread.
 */
public abstract class LorlevikAsyncTask<Params, Progress, Result> {

    /**
     * Each feature has its own worker thread, so tasks of one feature run one after another.
     */
    public enum Feature {
        AD_SERVER_REQUEST;

        /**
         * Made once per enum constant and never shut down by this code, so its worker thread
         * serves every task of that feature.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
    }

    private final Feature feature;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LorlevikAsyncTask(Feature feature) {
        this.feature = feature;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Called instead of onPostExecute for a cancelled task; no task here is cancelled.
     */
    protected void onCancelled() {
    }

    /**
     * Must be called on the main thread.
     */
    @SafeVarargs
    public final void execute(final Params... params) {
        onPreExecute();
        feature.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                // Posting through mainHandler moves onPostExecute back to the main thread, even
                // though the result was made on the worker.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
