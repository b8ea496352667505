/*
 * Runs a load as a chain of callbacks. load fetches an advertising id, request sends the ad
 * request, and cacheMedia parses the VAST ad and downloads its media file in a background task.
 * Only after that are vastAd and mediaFile stored. Every failure along the chain ends in a single
 * onFailedToLoad call with an error code. show hands the stored ad to the activity and clears it,
 * so each successful load backs at most one show.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated.FullscreenVideoActivity;
import jp.lorlevik.fluctsdk.shared.DlvParamsDataProviderImpl;
import jp.lorlevik.fluctsdk.shared.LorlevikSdkVersion;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.Request;
import jp.lorlevik.fluctsdk.shared.ServerUrl;
import jp.lorlevik.fluctsdk.shared.adid.AdIdProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LorlevikAsyncTask;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * Loads fullscreen video ads of one ad space and shows them. A load asks the video endpoint for a
 * VAST ad (with the advertising id, and with the bid-lift key when there is one), caches the ad's
 * media file and then reports loaded; show plays the loaded ad once in FullscreenVideoActivity.
 * Every listener call is made on the main thread.
 */
public class VideoAdLoader {
    /**
     * The ad request parameter that carries the bid-lift key.
     */
    private static final String BID_LIFT_KEY = "bidlift_key";
    /**
     * Applied separately to connecting and to each read of the media download, so a slow download
     * can take longer than 10 seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public interface Listener {
        void onLoaded();

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onOpened();

        void onStarted();

        /**
         * Rewarded ads only, when the video has played to its end.
         */
        void onShouldReward();

        void onClicked();

        void onClosed();

        void onFailedToPlay(LorlevikErrorCode errorCode);
    }

    /**
     * Together with unitId, names the ad space in the request as a MediaId.
     */
    private final String groupId;
    private final String unitId;
    private final String bidLiftKey;
    /**
     * Not used during loading; it is only passed to the activity at show.
     */
    private final boolean rewarded;
    private final Listener listener;

    /**
     * Set together when a load succeeds; cleared when a new load starts or the ad is shown.
     */
    private VastAd vastAd;
    private File mediaFile;

    /**
     * @param bidLiftKey null for an ad space without bid-lift
     */
    public VideoAdLoader(String groupId, String unitId, String bidLiftKey, boolean rewarded, Listener listener) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.bidLiftKey = bidLiftKey;
        this.rewarded = rewarded;
        this.listener = listener;
    }

    /**
     * A child-directed request is sent with the masked advertising id.
     */
    public void load(Context context, final LorlevikAdRequestTargeting targeting) {
        // Cleared first, so isAdLoaded is false for the whole load and a failed reload leaves no
        // earlier ad to show.
        vastAd = null;
        final Context applicationContext = context.getApplicationContext();
        // A null targeting counts as not child-directed, so the real advertising id is asked for.
        boolean realAdId = targeting == null || !targeting.isChildDirectedTreatmentRequired();
        new AdIdProvider().load(applicationContext, realAdId, new AdIdProvider.Callback() {
            @Override
            public void onResult(AdIdProvider.Result adId) {
                request(applicationContext, targeting, adId);
            }
        });
    }

    private void request(final Context context, LorlevikAdRequestTargeting targeting, AdIdProvider.Result adId) {
        // A new endpoint is built for each request. Its URL goes through ServerUrl.resolve before
        // any query parameter is added.
        ViewabilityEndpoint endpoint = new ViewabilityEndpoint(new DlvParamsDataProviderImpl(LorlevikSdkVersion.get(), null, null));
        Request.Builder baseRequest = new Request.Builder(ServerUrl.resolve(endpoint.getEndpointUrl()));
        // The parameter is added only when the space has a key, so spaces without bid-lift send no
        // empty parameter.
        if (bidLiftKey != null) {
            baseRequest.addQueryParameter(BID_LIFT_KEY, bidLiftKey);
        }
        SlotParams task = endpoint.createSlotParams(context, baseRequest.build(), new MediaId(groupId, unitId), targeting, adId);
        task.setCallback(new SlotParams.Callback() {
            @Override
            public void onSuccess(HttpResponse response, SlotParams.AdvertisingInfoHolder advertisingInfoHolder) {
                // A blank body means the server has no ad for this request.
                if (response.getBody().trim().isEmpty()) {
                    listener.onFailedToLoad(LorlevikErrorCode.NO_ADS);
                    return;
                }
                try {
                    // A VAST parse error, or any exception from starting the download, maps to
                    // LOAD_FAILED here. The download's own outcome arrives later in onPostExecute.
                    cacheMedia(context, VastAd.parse(response.getBody()));
                } catch (Exception e) {
                    listener.onFailedToLoad(LorlevikErrorCode.LOAD_FAILED);
                }
            }

            @Override
            public void onFailure(HttpResponse response, Exception exception, SlotParams.AdvertisingInfoHolder advertisingInfoHolder) {
                listener.onFailedToLoad(toErrorCode(response, exception));
            }
        });
        task.execute();
    }

    /**
     * Answers other than 200 are 4xx or 5xx; without an answer, the exception tells.
     */
    private static LorlevikErrorCode toErrorCode(HttpResponse response, Exception exception) {
        // For example, 503 gives SERVER_ERROR and 404 gives BAD_REQUEST. Any other status below
        // 500 also gives BAD_REQUEST.
        if (response != null) {
            return response.getStatusCode() >= 500 ? LorlevikErrorCode.SERVER_ERROR : LorlevikErrorCode.BAD_REQUEST;
        }
        // With no response, a SocketTimeoutException gives CONNECTION_TIMEOUT. Any other
        // exception, or null, gives NETWORK_ERROR.
        return exception instanceof SocketTimeoutException ? LorlevikErrorCode.CONNECTION_TIMEOUT : LorlevikErrorCode.NETWORK_ERROR;
    }

    private void cacheMedia(final Context context, final VastAd ad) {
        new LorlevikAsyncTask<Void, Void, File>(LorlevikAsyncTask.Feature.AD_SERVER_REQUEST) {
            @Override
            protected File doInBackground(Void... params) {
                // Every load writes into the same lorlevik_video directory under the cache dir,
                // and the file name depends only on the media URL.
                return download(ad.creative.linear.mediaFile, new File(context.getCacheDir(), "lorlevik_video"));
            }

            @Override
            protected void onPostExecute(File file) {
                // A null file stands for every download failure: a status other than 200, a
                // directory that cannot be made, or an IOException.
                if (file == null) {
                    listener.onFailedToLoad(LorlevikErrorCode.LOAD_FAILED);
                    return;
                }
                // Both fields are set only here, after the file is written, so isAdLoaded never
                // reports an ad whose media has not been downloaded.
                vastAd = ad;
                mediaFile = file;
                listener.onLoaded();
            }
        }.execute();
    }

    /**
     * The file in dir named after the URL; null unless the server answered 200 and all was read.
     */
    private static File download(String url, File dir) {
        // The name is the hex form of the URL's hashCode. Loading the same URL again maps to the
        // same file, so the new download overwrites the earlier copy.
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // getResponseCode is what sends the request. The directory is created only after a
                // 200, and a failed mkdirs returns null.
                if (connection.getResponseCode() != 200 || !(dir.isDirectory() || dir.mkdirs())) {
                    return null;
                }
                // FileOutputStream truncates an existing file. Both streams are closed before the
                // file is returned.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((length = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, length);
                    }
                }
                return file;
            } finally {
                // Runs on every path, including the early null return and an IOException.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isAdLoaded() {
        return vastAd != null;
    }

    /**
     * Plays the loaded ad; without one, the listener gets onFailedToPlay(ILLEGAL_STATE).
     */
    public void show(Context context) {
        // This branch is also taken after a show, because show clears vastAd.
        if (vastAd == null) {
            listener.onFailedToPlay(LorlevikErrorCode.ILLEGAL_STATE);
            return;
        }
        VastAd ad = vastAd;
        // Cleared before the activity starts, so a second show without a new load gets
        // ILLEGAL_STATE.
        vastAd = null;
        FullscreenVideoActivity.start(context, ad, mediaFile, rewarded, listener);
    }
}
