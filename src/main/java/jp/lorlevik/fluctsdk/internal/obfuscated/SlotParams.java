/*
 * Runs one ad-server request as an asynchronous task. In the background it adds the user agent to
 * the prepared request and, when available, the advertising ID and limit-ad-tracking flag. It then
 * sends the request and packs the response or exception, together with advertising info, into a
 * FetchResult. On completion the callback gets onSuccess only for an HTTP 200 response and
 * onFailure otherwise. setCallback must be called before the task finishes, or the result is
 * dropped.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.QueryKey;
import jp.lorlevik.fluctsdk.shared.Request;
import jp.lorlevik.fluctsdk.shared.adid.AdIdProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LorlevikAsyncTask;

public class SlotParams extends LorlevikAsyncTask<Void, Void, SlotParams.FetchResult> {

    private static final String TAG = "SlotParams";

    /**
     * Query keys for the advertising ID and its limit-ad-tracking flag; the flag is sent as 1 or
     * 0.
     */
    final static String ifaKey = QueryKey.IFA.getKey();
    final static String lmtKey = QueryKey.LMT.getKey();

    /**
     * Weak reference, so a pending task does not keep the context alive. If it has been cleared,
     * the user-agent lookup and the ad ID parameters are skipped.
     */
    private final WeakReference<Context> contextRef;
    /**
     * The caller's prepared request, which doInBackground uses as the starting point of its
     * builder.
     */
    final Request request;
    private final AdIdProvider.Result adIdResult;

    /**
     * Not final and possibly null; onPostExecute returns silently if it was never set.
     */
    private Callback callback;

    /**
     * Wraps the DebugFlags user-agent calls so the package-private constructor can take other
     * implementations.
     */
    interface Hooks {
        /**
         * DebugFlags.initUserAgent(context)
         */
        void initUserAgent(Context context);

        /**
         * DebugFlags.getUserAgent()
         */
        String getUserAgent();
    }

    /**
     * Platform API level. The public constructor takes it from Build.VERSION.SDK_INT, and
     * doInBackground compares it with 17 before the user-agent lookup.
     */
    private final int sdkVersion;
    private final Hooks hooks;

    public SlotParams(Context context, Request request, AdIdProvider.Result advertisingAdIdResult) {
        this(context, request, advertisingAdIdResult, Build.VERSION.SDK_INT, new Hooks() {
            @Override
            public void initUserAgent(Context context) {
                DebugFlags.initUserAgent(context);
            }

            @Override
            public String getUserAgent() {
                return DebugFlags.getUserAgent();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    SlotParams(Context context, Request request, AdIdProvider.Result advertisingAdIdResult, int sdkVersion, Hooks hooks) {
        super(LorlevikAsyncTask.Feature.AD_SERVER_REQUEST);

        contextRef = new WeakReference<>(context);
        this.request = request;
        this.adIdResult = advertisingAdIdResult;

        this.sdkVersion = sdkVersion;
        this.hooks = hooks;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected FetchResult doInBackground(Void... params) {
        try {
            Context context = contextRef.get();

            // Use WebSettings.getDefaultUserAgent() on API 18 and above while the context is still
            // reachable, otherwise the default user agent is used.
            if (sdkVersion > 17 && context != null) {
                hooks.initUserAgent(context);
            }
            // Always read. With the default hooks, an old API level or a cleared context gives
            // whatever agent DebugFlags already holds, or its fallback.
            String userAgent = hooks.getUserAgent();

            Request.Builder builder = new Request.Builder(request)
                .addHeader("User-Agent", userAgent);

            // The ad ID parameters need both a live context and a successful lookup; an isLmt
            // value of true is sent as 1.
            if (context != null && adIdResult instanceof AdIdProvider.Succeed) {
                AdIdProvider.Succeed result = (AdIdProvider.Succeed) this.adIdResult;
                builder
                        .addQueryParameter(ifaKey, result.adId)
                        .addQueryParameter(lmtKey, result.isLmt ? "1" : "0");
            }

            HttpClient client = new HttpClient();
            Request request = builder.build();

            if (DebugFlags.isDebug()) {
                LorlevikInternalLog.d(TAG, "curl -A '" + userAgent + "' '" + request.getUrl() + "'");
            }

            // Any exception, including one from execute, lands in the catch below and becomes a
            // FetchResult with a null response.
            HttpResponse response = client.execute(request);
            LorlevikInternalLog.dLarge(TAG, response.getBody());
            return new FetchResult(
                    response,
                    null,
                    new AdvertisingInfoHolder(AdIdProvider.Result.toAdvertisingInfo(adIdResult))
            );
        } catch (Exception e) {
            // Advertising info is attached on both paths and comes from the same ad ID result,
            // whether or not the lookup succeeded.
            return new FetchResult(
                    null,
                    e,
                    new AdvertisingInfoHolder(AdIdProvider.Result.toAdvertisingInfo(adIdResult))
            );
        }
    }

    @Override
    protected void onPostExecute(FetchResult fetchResult) {

        if (callback == null) {
            return;
        }

        HttpResponse response = fetchResult.getResponse();
        // Non-200 statuses such as 204 or 500 count as failures and pass the response with a null
        // exception; a thrown error passes a null response.
        if (response == null || response.getStatusCode() != 200) {
            callback.onFailure(fetchResult.getResponse(), fetchResult.getException(), fetchResult.getAdvertisingInfo());
        } else {
            callback.onSuccess(fetchResult.getResponse(), fetchResult.getAdvertisingInfo());
        }
    }

    @Override
    protected void onCancelled() {
    }

    public interface Callback {
        void onSuccess(HttpResponse response, AdvertisingInfoHolder advertisingInfoHolder);

        void onFailure(HttpResponse response, Exception exception, AdvertisingInfoHolder advertisingInfoHolder);
    }

    static class FetchResult {
        private final HttpResponse response;
        private final Exception exception;
        private final AdvertisingInfoHolder advertisingInfo;

        FetchResult(HttpResponse response, Exception exception, AdvertisingInfoHolder advertisingInfo) {
            this.response = response;
            this.exception = exception;
            this.advertisingInfo = advertisingInfo;
        }

        AdvertisingInfoHolder getAdvertisingInfo() {
            return advertisingInfo;
        }

        HttpResponse getResponse() {
            return response;
        }

        Exception getException() {
            return exception;
        }
    }

    public static class AdvertisingInfoHolder {
        private final AdvertisingInfo advertisingInfo;

        AdvertisingInfoHolder(AdvertisingInfo advertisingInfo) {
            this.advertisingInfo = advertisingInfo;
        }

        public AdvertisingInfo getAdvertisingInfo() {
            return advertisingInfo;
        }
    }
}
