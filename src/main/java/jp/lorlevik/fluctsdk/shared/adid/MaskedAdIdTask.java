/*
 * Answers an ad id request without any lookup, reporting a Succeed with the fixed ZERO_OUT id and
 * limit-ad-tracking set to true. The result still goes through IDependencies.dispatchToMainThread,
 * so the callback arrives later on the main thread rather than inside executeAsync.
 */
package jp.lorlevik.fluctsdk.shared.adid;

import android.content.Context;
import android.os.Handler;

public class MaskedAdIdTask {

    public interface IDependencies {
        void dispatchToMainThread(Context context, Runnable task);
    }

    private static final String ZERO_OUT = "00000000-0000-0000-0000-000000000000";
    private static final boolean ENABLE_LIMIT_AD_TRACKING = true;

    private final Context context;
    private final AdIdProvider.Callback callback;
    private final IDependencies dependencies;

    public MaskedAdIdTask(Context context, AdIdProvider.Callback callback) {
        this(context, callback, new IDependencies() {
            @Override
            public void dispatchToMainThread(Context context, Runnable task) {
                Handler main = new Handler(context.getMainLooper());
                // A zero-delay post queues the task behind whatever the main loop is already
                // running.
                main.postDelayed(task, 0L);
            }
        });
    }

    MaskedAdIdTask(Context context, AdIdProvider.Callback callback, IDependencies dependencies) {
        this.context = context;
        this.callback = callback;
        this.dependencies = dependencies;
    }

    public void executeAsync() {
        dependencies.dispatchToMainThread(context, new Runnable() {
            @Override
            public void run() {
                // Each call builds a new Succeed from the two constants, so every caller gets
                // equal values.
                callback.onResult(new AdIdProvider.Succeed(MaskedAdIdTask.ZERO_OUT, MaskedAdIdTask.ENABLE_LIMIT_AD_TRACKING));
            }
        });
    }

}
