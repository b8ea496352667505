/*
 * Runs one native ad load as a chain of asynchronous steps. load either refuses child-directed
 * requests or fetches the advertising id. request sends the ad request through SlotParams.
 * handleBody parses and converts the body into a NativeAd, and AssetDownloadTask downloads its
 * images in the background. Every outcome, success or failure, passes through deliver, which logs
 * it and hands a single Result to the Callback given at construction.
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.internal.obfuscated.HttpResponse;
import jp.lorlevik.fluctsdk.internal.obfuscated.PlacementParams;
import jp.lorlevik.fluctsdk.internal.obfuscated.SlotParams;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.HttpClient;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.ImageFormat;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.NativeAd;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.NativeAdResponseParser;
import jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated.ResponseConverter;
import jp.lorlevik.fluctsdk.shared.DlvParamsDataProviderImpl;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LorlevikSdkVersion;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.shared.adid.AdIdProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LorlevikAsyncTask;

/**
 * Loads one native ad: the request with the device, targeting and advertising id parameters, the
 * response's parse and validation, and the download of its images. The result reaches the
 * callback on the main thread.
 */
public class CoreLoader {
    private static final String TAG = "CoreLoader";
    /**
     * getEndpointUrl returns this constant as is; unlike the log endpoint, it is not passed
     * through ServerUrl.resolve.
     */
    private static final String ENDPOINT_URL = "https://sh.adserver.example/sdk/a/na/";

    /**
     * All outcomes of a load reach onResult through deliver, as either a Result.Succeeded or a
     * Result.Failed.
     */
    public interface Callback {
        void onResult(Result result);
    }

    /**
     * The private constructor limits subclasses to the two nested ones, so callers can branch on
     * Succeeded versus Failed with instanceof.
     */
    public abstract static class Result {
        private Result() {
        }

        public static class Succeeded extends Result {
            private final CoreSession session;

            public Succeeded(final CoreSession session) {
                this.session = session;
            }

            public CoreSession getSession() {
                return session;
            }
        }

        public static class Failed extends Result {
            private final NativeAdCoreException exception;

            public Failed(final NativeAdCoreException exception) {
                this.exception = exception;
            }

            public NativeAdCoreException getException() {
                return exception;
            }
        }
    }

    private final MediaId mediaId;
    private final Callback callback;
    private final LogWriter logger;

    public CoreLoader(final MediaId mediaId, final Callback callback, final LogWriter logger) {
        this.mediaId = mediaId;
        this.callback = callback;
        this.logger = logger;
    }

    /**
     * No request is made for child-directed treatment. Under the age of consent the request
     * carries the masked advertising id instead of the real one. Must be called on the main
     * thread.
     */
    public void load(final Context context, final LorlevikAdRequestTargeting targeting) {
        if (targeting.isChildDirectedTreatmentRequired()) {
            // The failure is posted rather than delivered at once, so the callback never runs
            // inside the load call itself, the same as for the network outcomes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fail(NativeAdCoreException.Reason.NO_ADS_FOR_CHILD_USERS, null, null);
                }
            });
            return;
        }
        new AdIdProvider().load(context, !targeting.isUnderAgeOfConsent(), new AdIdProvider.Callback() {
            @Override
            public void onResult(AdIdProvider.Result adId) {
                // Whatever AdIdProvider produced is passed to the request unchanged; no ad id
                // outcome stops the load here.
                request(context, targeting, adId);
            }
        });
    }

    private void request(final Context context, final LorlevikAdRequestTargeting targeting, final AdIdProvider.Result adId) {
        // The anonymous subclass only swaps in the native ad endpoint; the rest of the request
        // building comes from PlacementParams.
        final PlacementParams endpoint = new PlacementParams(new DlvParamsDataProviderImpl(LorlevikSdkVersion.get(), null, null)) {
            @Override
            protected String getEndpointUrl() {
                return ENDPOINT_URL;
            }
        };
        // The task is built from the context, the ad space's MediaId, the targeting and the
        // advertising id result; nothing is sent until execute.
        final SlotParams task = endpoint.createSlotParams(context, mediaId, targeting, adId);
        task.setCallback(new SlotParams.Callback() {
            @Override
            public void onSuccess(HttpResponse response, SlotParams.AdvertisingInfoHolder advertisingInfoHolder) {
                // Only the body is used; the advertising info holder is ignored on this path.
                handleBody(context, response.getBody());
            }

            @Override
            public void onFailure(HttpResponse response, Exception exception, SlotParams.AdvertisingInfoHolder advertisingInfoHolder) {
                // The order of the checks matters. Any response at all means the server answered
                // with a non-success status, giving a detail such as "status 500". Without a
                // response, an IOException is a network error. Anything else is UNEXPECTED, and
                // String.valueOf turns a null exception into the detail "null".
                if (response != null) {
                    fail(NativeAdCoreException.Reason.HTTP_NON_SUCCESS, "status " + response.getStatusCode(), null);
                } else if (exception instanceof IOException) {
                    fail(NativeAdCoreException.Reason.NETWORK_ERROR, exception.getMessage(), exception);
                } else {
                    fail(NativeAdCoreException.Reason.UNEXPECTED, String.valueOf(exception), exception);
                }
            }
        });
        // Starts the request; the callback above runs later, so request returns before any result
        // exists.
        task.execute();
    }

    /**
     * A blank body means the server has no ad for this request.
     */
    private void handleBody(final Context context, final String body) {
        // A body of only whitespace, such as "  \n", counts as empty too, so it fails as
        // RESPONSE_EMPTY instead of reaching the parser.
        if (body == null || body.trim().isEmpty()) {
            fail(NativeAdCoreException.Reason.RESPONSE_EMPTY, null, null);
            return;
        }
        final NativeAdResponseParser.ParseResult parsed = new NativeAdResponseParser().parse(body);
        if (parsed instanceof NativeAdResponseParser.ParseResult.ParseFailure) {
            // The parser's own exception is passed on as is, so its Reason is the one the parser
            // chose.
            deliver(new Result.Failed(((NativeAdResponseParser.ParseResult.ParseFailure) parsed).getException()));
            return;
        }
        final ResponseConverter.ConvertResult converted = ResponseConverter.convertResponse(
                ((NativeAdResponseParser.ParseResult.ParseSuccess) parsed).getResponse(), logger);
        if (converted instanceof ResponseConverter.ConvertResult.ConvertFailure) {
            // Conversion validates the parsed response; its error ends the load before any image
            // is fetched.
            deliver(new Result.Failed(((ResponseConverter.ConvertResult.ConvertFailure) converted).getError()));
            return;
        }
        // Images download only after parse and conversion have both succeeded; the result arrives
        // later through onPostExecute.
        new AssetDownloadTask(context, ((ResponseConverter.ConvertResult.ConvertSuccess) converted).getAd()).execute();
    }

    /**
     * With a null detail the exception message is just the reason's name.
     */
    private void fail(final NativeAdCoreException.Reason reason, final String detail, final Throwable cause) {
        deliver(new Result.Failed(new NativeAdCoreException(reason, detail, cause)));
    }

    /**
     * The outcome is logged by class name, for example "Result: Failed", then handed to the
     * callback on the calling thread; deliver itself does not switch threads.
     */
    private void deliver(final Result result) {
        logger.debug(TAG, "Result: " + result.getClass().getSimpleName());
        callback.onResult(result);
    }

    /**
     * Downloads and decodes the icon and the media images. An image that fails is left out, unless
     * the response marked it required: then the whole load fails.
     */
    private class AssetDownloadTask extends LorlevikAsyncTask<Void, Void, Result> {
        private final Context context;
        private final NativeAd ad;

        AssetDownloadTask(final Context context, final NativeAd ad) {
            super(Feature.AD_SERVER_REQUEST);
            this.context = context;
            this.ad = ad;
        }

        @Override
        protected Result doInBackground(Void... params) {
            try {
                // A missing icon stays null and is not a failure; an icon that fails to download
                // is either left out or fails the load, following its required flag.
                final CachedAssets.Media.Image icon = ad.getIcon() == null ? null : download(ad.getIcon());
                final List<CachedAssets.Media> media = new ArrayList<>();
                for (NativeAd.Media next : ad.getMedia()) {
                    // Video media carries its VAST tag through unchanged; nothing is downloaded
                    // for it.
                    if (next instanceof NativeAd.Media.VideoMedia) {
                        media.add(new CachedAssets.Media.Video(((NativeAd.Media.VideoMedia) next).vastTag));
                        continue;
                    }
                    // Every media item that is not video is treated as an image.
                    final CachedAssets.Media.Image image = download((NativeAd.Media.ImageMedia) next);
                    // Optional images that failed come back as null and are dropped, so the media
                    // list can be shorter than the ad's, or even empty.
                    if (image != null) {
                        media.add(image);
                    }
                }
                final CachedAssets assets = new CachedAssets(ad.getTitle(), ad.getDesc(), ad.getCtaText(),
                        ad.getSponsored(), ad.getPrice(), ad.getRating(), icon, media);
                return new Result.Succeeded(new CoreSession(ad, assets, logger));
            } catch (NativeAdCoreException e) {
                return new Result.Failed(e);
            } catch (RuntimeException e) {
                return new Result.Failed(new NativeAdCoreException(NativeAdCoreException.Reason.UNEXPECTED, e.toString(), e));
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            deliver(result);
        }

        /**
         * Returns null for an image that is not required and failed.
         */
        private CachedAssets.Media.Image download(final NativeAd.Media.ImageMedia image) throws NativeAdCoreException {
            final Bitmap bitmap;
            try {
                // The Accept header lists the image formats from ImageFormat.
                final HttpClient.HttpResponse response = new HttpClient().request(new URL(image.url), ImageFormat.toAcceptHeader());
                try {
                    final InputStream stream = response.getInputStream();
                    // A null stream is treated as a failed download, and the detail records the
                    // response code and the URL, for example "status 404 for " followed by the
                    // URL.
                    if (stream == null) {
                        return skipOrFail(image, NativeAdCoreException.Reason.ASSET_DOWNLOAD_FAILURE,
                                "status " + response.getResponseCode() + " for " + image.url, null);
                    }
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    // Runs on every path, including the early return above and an exception thrown
                    // by skipOrFail, so the response is always closed.
                    response.close();
                }
            } catch (IOException e) {
                // MalformedURLException is an IOException, so a bad image URL is also handled here
                // as a download failure.
                return skipOrFail(image, NativeAdCoreException.Reason.ASSET_DOWNLOAD_FAILURE, image.url, e);
            }
            // decodeStream returns null when the bytes are not a decodable image.
            if (bitmap == null) {
                return skipOrFail(image, NativeAdCoreException.Reason.BITMAP_DECODE_FAILURE, image.url, null);
            }
            // The scale is the decoded width over the declared width: a 600 px bitmap declared 300
            // wide gives 2.0. A missing or zero declared width gives 1.0, which also avoids
            // dividing by zero.
            final double scale = image.w == null || image.w == 0 ? 1.0 : (double) bitmap.getWidth() / image.w;
            return new CachedAssets.Media.Image(new BitmapDrawable(context.getResources(), bitmap), Uri.parse(image.url), scale);
        }

        /**
         * Never returns an image: it returns null for an optional image and throws for a required
         * one, so callers can simply return its result.
         */
        private CachedAssets.Media.Image skipOrFail(final NativeAd.Media.ImageMedia image, final NativeAdCoreException.Reason reason,
                                                   final String detail, final Throwable cause) throws NativeAdCoreException {
            if (image.required) {
                throw new NativeAdCoreException(reason, detail, cause);
            }
            logger.warn(TAG, "Left out image: " + reason + " " + detail);
            return null;
        }
    }
}
