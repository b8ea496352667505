/*
 * Resolves an advertising id and reports it through a Callback as a Result: either Succeed, with
 * the id and the limit-ad-tracking flag, or Failed, with the cause. load picks one of three paths.
 * If a real id is wanted and an override is set, it posts a Succeed carrying the override to the
 * main thread. If a real id is wanted and there is no override, it runs a GoogleAdIdTask.
 * Otherwise it runs a MaskedAdIdTask. The package-private constructors take an IDependencies so
 * task creation and main-thread dispatch can be swapped; the public one wires the real ones plus
 * the build's override.
 */
package jp.lorlevik.fluctsdk.shared.adid;

import android.content.Context;
import android.os.Handler;

import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.BuildConfig;

public class AdIdProvider {

    /**
     * The private constructor means only classes nested in AdIdProvider can extend Result, so
     * Succeed and Failed are the only outcomes callers must handle.
     */
    public static abstract class Result {
        private Result() {}

        /**
         * The id a request is sent with; null when none was had.
         */
        public static AdvertisingInfo toAdvertisingInfo(Result result) {
            if (result instanceof Succeed) {
                return new AdvertisingInfo(((Succeed) result).adId, ((Succeed) result).isLmt);
            }
            return null;
        }
    }

    public static class Succeed extends Result {
        public final String adId;
        public final boolean isLmt;

        public Succeed(String adId, boolean isLmt) {
            this.adId = adId;
            this.isLmt = isLmt;
        }
    }

    public static class Failed extends Result {
        public final Throwable reason;

        public Failed(Throwable reason) {
            this.reason = reason;
        }
    }

    public interface Callback {
        void onResult(Result adId);
    }

    private final IDependencies deps;
    private final String adIdOverride;

    public AdIdProvider() {
        this(new IDependencies() {
            @Override
            public GoogleAdIdTask createGoogleAdIdTask(Context ctx, Callback cb) {
                return new GoogleAdIdTask(ctx, cb);
            }
            @Override
            public MaskedAdIdTask createMaskedAdIdTask(Context ctx, Callback cb) {
                return new MaskedAdIdTask(ctx, cb);
            }
            @Override
            public void dispatchToMainThread(Context ctx, Runnable task) {
                Handler main = new Handler(ctx.getMainLooper());
                // A zero-delay post queues the task on the main loop, so the override callback
                // runs after load has returned, never inside it.
                main.postDelayed(task, 0L);
            }
        }, BuildConfig.ADID_OVERRIDE);
    }

    AdIdProvider(IDependencies deps) {
        this(deps, null);
    }

    AdIdProvider(IDependencies deps, String adIdOverride) {
        this.deps = deps;
        this.adIdOverride = adIdOverride;
    }

    public void load(final Context context, boolean returnRealAdId, final Callback callback) {
        if (returnRealAdId) {
            // The override path does no lookup and always reports limit-ad-tracking as false.
            if (adIdOverride != null) {
                deps.dispatchToMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new Succeed(adIdOverride, false));
                    }
                });
            } else {
                deps.createGoogleAdIdTask(context, callback).execute();
            }
        } else {
            // When a real id is not wanted, the masked task answers without contacting Play
            // services.
            deps.createMaskedAdIdTask(context, callback).executeAsync();
        }
    }

    interface IDependencies {
        GoogleAdIdTask createGoogleAdIdTask(Context context, Callback callback);
        MaskedAdIdTask createMaskedAdIdTask(Context context, Callback callback);
        void dispatchToMainThread(Context context, Runnable task);
    }

}
