/*
 * Fetches the device advertising id from Google Play services on a new background thread and hands
 * the Result to the callback on the main looper. doInBackground does the blocking lookup through
 * IDependencies and turns the listed lookup failures into Failed. execute runs doInBackground off
 * the main thread, then posts the Result back. The three-argument constructor lets tests replace
 * the lookup.
 */
package jp.lorlevik.fluctsdk.shared.adid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdIdTask {

    interface IDependencies {
        AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException;
    }

    private final Context context;
    private final AdIdProvider.Callback callback;
    private final IDependencies deps;

    public GoogleAdIdTask(Context context, AdIdProvider.Callback callback) {
        this(context, callback, new IDependencies() {
            @Override
            public AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
                return AdvertisingIdClient.getAdvertisingIdInfo(context);
            }
        });
    }

    /**
     * The given context is used only for the lookup; the reply goes to the main looper regardless.
     */
    public GoogleAdIdTask(Context context, AdIdProvider.Callback callback, IDependencies deps) {
        this.context = context;
        this.callback = callback;
        this.deps = deps;
    }

    /**
     * Blocking call, which is why execute wraps it in a thread. IOException, IllegalStateException
     * and the two Play services exceptions each become a Failed carrying that exception; any other
     * exception is not caught here.
     */
    AdIdProvider.Result doInBackground() {
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = deps.getAdvertisingIdInfo(context);
            return new AdIdProvider.Succeed(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } catch (IOException e) {
            return new AdIdProvider.Failed(e);
        } catch (IllegalStateException e) {
            return new AdIdProvider.Failed(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            return new AdIdProvider.Failed(e);
        } catch (GooglePlayServicesRepairableException e) {
            return new AdIdProvider.Failed(e);
        }
    }

    /**
     * Each call starts a fresh thread and performs its own lookup; nothing is cached between
     * calls.
     */
    public void execute() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final AdIdProvider.Result result = doInBackground();
                // The Handler is built on Looper.getMainLooper, so the callback runs on the main
                // thread rather than on the worker that computed the result.
                final Handler main = new Handler(Looper.getMainLooper());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
        thread.start();
    }

}
