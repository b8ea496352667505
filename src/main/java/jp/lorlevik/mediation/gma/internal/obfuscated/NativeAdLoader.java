/*
 * Loads a native ad for the mediation native API and maps it onto a NativeAdMapper. The
 * constructors turn the "parameter" server string into SlotParams and build a log writer whose ids
 * may be replaced by build-time override ids. loadAd starts a core loader with the resolved media
 * id. handleResult then either wraps the loaded session in LorlevikNativeAdMapper and moves it to
 * the loaded state, or maps the exception to an AdError for onFailure. The mapper keeps a
 * pending/loaded state, and trackViews and clicks require the loaded one. trackViews starts the
 * session and viewability tracking once, and untrackView stops tracking and destroys the session.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.MediaId;
import jp.lorlevik.fluctsdk.nativead.core.shared.CachedAssets;
import jp.lorlevik.fluctsdk.nativead.core.shared.CoreInformationIconPlacement;
import jp.lorlevik.fluctsdk.nativead.core.shared.CoreLoader;
import jp.lorlevik.fluctsdk.nativead.core.shared.CoreSession;
import jp.lorlevik.fluctsdk.nativead.core.shared.EventType;
import jp.lorlevik.fluctsdk.nativead.core.shared.InformationIconViewFactory;
import jp.lorlevik.fluctsdk.nativead.core.shared.ViewabilityTracker;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.viewability.ViewabilityObserver;
import jp.lorlevik.mediation.gma.BuildConfig;

/**
 * Adapts a core native ad load to the mediation native API. It loads a session, wraps it in a
 * LorlevikNativeAdMapper, and reports the outcome through loadCallback.
 */
public class NativeAdLoader {
    public final MediationNativeAdConfiguration configuration;
    public final MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> loadCallback;
    /**
     * Null when the parameter was missing or unparseable; loadAd then fails with code 101 without
     * creating a loader.
     */
    @Nullable
    public final SlotParams serverParams;
    @NonNull
    public final LogWriter logger;

    /**
     * Build-time override; when non-null it replaces the parsed group id in createMediaId.
     */
    @Nullable
    public final String groupId;
    /**
     * Build-time override; when non-null it replaces the parsed unit id in createMediaId.
     */
    @Nullable
    public final String unitId;

    /**
     * Reads the raw string under the "parameter" server key. A missing key ends up as null
     * serverParams, and loadAd then fails with code 101.
     */
    public NativeAdLoader(MediationNativeAdConfiguration adConfiguration,
                          MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> loadCallback) {
        this(adConfiguration,
                loadCallback,
                adConfiguration.getServerParameters().getString("parameter")
        );
    }

    /**
     * A null string skips parsing and goes straight to null serverParams.
     */
    public NativeAdLoader(MediationNativeAdConfiguration adConfiguration,
                   MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> loadCallback,
                   String serverParameter) {
        this(adConfiguration,
                loadCallback,
                serverParameter != null ? ParameterParser.parseGroupUnitIds(serverParameter) : null
        );
    }

    /**
     * Each log writer id takes the build override when it is set and the parsed id otherwise. For
     * example, a null group override and a unit override "U" give the writer the parsed group id
     * and "U". Without serverParams the writer gets two null ids. The overrides are also passed on
     * as groupId and unitId.
     */
    public NativeAdLoader(MediationNativeAdConfiguration adConfiguration,
                   MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> loadCallback,
                   @Nullable SlotParams serverParams) {
        this(
                adConfiguration,
                loadCallback,
                serverParams,
                serverParams != null ?
                        new LogWriterImpl(
                                BuildConfig.NATIVEAD_OVERRIDE_GROUP_ID == null ? serverParams.getGroupId() : BuildConfig.NATIVEAD_OVERRIDE_GROUP_ID,
                                BuildConfig.NATIVEAD_OVERRIDE_UNIT_ID == null ? serverParams.getUnitId() : BuildConfig.NATIVEAD_OVERRIDE_UNIT_ID
                        ) : new LogWriterImpl(null, null),
                BuildConfig.NATIVEAD_OVERRIDE_GROUP_ID,
                BuildConfig.NATIVEAD_OVERRIDE_UNIT_ID
        );
    }

    /**
     * Only stores its arguments; no parsing or validation happens here.
     */
    public NativeAdLoader(MediationNativeAdConfiguration adConfiguration,
                   MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> loadCallback,
                   @Nullable SlotParams serverParams,
                   @NonNull LogWriter logWriter,
                   @Nullable String groupId,
                   @Nullable String unitId) {
        this.configuration = adConfiguration;
        this.loadCallback = loadCallback;
        this.serverParams = serverParams;
        this.logger = logWriter;

        this.groupId = groupId;
        this.unitId = unitId;
    }

    /**
     * Dereferences serverParams whenever an override is null, so loadAd calls it only after its
     * null check. A group override "G" with no unit override yields MediaId("G", parsed unit id).
     */
    public MediaId createMediaId() {
        String groupId = this.groupId != null ? this.groupId : serverParams.getGroupId();
        String unitId = this.unitId != null ? this.unitId : serverParams.getUnitId();
        return new MediaId(groupId, unitId);
    }

    public void loadAd() {
        // The failure is logged with its code and message before being dispatched, matching the
        // log line on the loader-failure path.
        if (serverParams == null) {
            AdError error = AdErrorFactory.createError(101, "Invalid server parameter");
            logger.debug(
                    "NativeAdLoader",
                    "Dispatching onFailure: code=" + error.getCode() + ", message=" + error.getMessage()
            );
            loadCallback.onFailure(error);
            return;
        }

        LorlevikAdRequestTargeting requestTargeting = ParameterParser.buildAdRequestTargeting(configuration);

        // A fresh CoreLoader is used per call; its result arrives at loaderCallback, which
        // forwards it to handleResult.
        new CoreLoader(createMediaId(), loaderCallback, logger)
                .load(configuration.getContext(), requestTargeting);
    }

    /**
     * As a field initializer it is assigned before any constructor body runs, so it is already set
     * when loadAd passes it to the loader.
     */
    public final CoreLoader.Callback loaderCallback = new CoreLoader.Callback() {
        @Override
        public void onResult(CoreLoader.Result result) {
            handleResult(result);
        }
    };

    /**
     * Handles exactly two result kinds, success and failure; any other subtype throws.
     */
    public final void handleResult(CoreLoader.Result result) {
        if (result instanceof CoreLoader.Result.Succeeded) {
            CoreSession session = ((CoreLoader.Result.Succeeded) result).getSession();
            for (CachedAssets.Media media : session.getAssets().getMedia()) {
                if (media instanceof CachedAssets.Media.Video) {
                    throw new IllegalStateException("TODO");
                }
            }

            logger.debug("NativeAdLoader", "Dispatching onSuccess");
            // The mapper copies the session's assets in its constructor; the requested ad choices
            // corner is converted to the SDK's placement first.
            LorlevikNativeAdMapper nativeAdMapper = new LorlevikNativeAdMapper(
                    configuration.getContext(),
                    session,
                    logger,
                    toAdChoicesPlacement(configuration.getNativeAdOptions())
            );
            // onSuccess is called inside transitionToLoaded so that its returned callback becomes
            // part of the loaded state.
            nativeAdMapper.transitionToLoaded(loadCallback);

        } else if (result instanceof CoreLoader.Result.Failed) {
            // The loader's exception is converted to a mediation AdError before being logged and
            // reported.
            AdError adError = ErrorMapper.toAdError(((CoreLoader.Result.Failed) result).getException());

            logger.debug(
                    "NativeAdLoader",
                    "Dispatching onFailure: code=" + adError.getCode() + ", message=" + adError.getMessage()
            );
            loadCallback.onFailure(adError);

        } else {
            throw new IllegalStateException("Anomaly pattern detected!");
        }
    }

    /**
     * Maps the four corner constants one-to-one; any other value falls to UNSPECIFIED.
     */
    public static CoreInformationIconPlacement toAdChoicesPlacement(NativeAdOptions options) {
        switch (options.getAdChoicesPlacement()) {
            case NativeAdOptions.ADCHOICES_TOP_LEFT:
                return  CoreInformationIconPlacement.TOP_LEFT;

            case NativeAdOptions.ADCHOICES_TOP_RIGHT:
                return CoreInformationIconPlacement.TOP_RIGHT;

            case NativeAdOptions.ADCHOICES_BOTTOM_RIGHT:
                return CoreInformationIconPlacement.BOTTOM_RIGHT;

            case NativeAdOptions.ADCHOICES_BOTTOM_LEFT:
                return CoreInformationIconPlacement.BOTTOM_LEFT;

            default:
                return CoreInformationIconPlacement.UNSPECIFIED;
        }
    }

    /**
     * Mirrors a session's cached assets into the mediation mapper and takes over click and
     * impression reporting itself.
     */
    public static class LorlevikNativeAdMapper extends NativeAdMapper {
        public final CoreSession session;
        public final LogWriter logger;
        public final CoreInformationIconPlacement placement;

        public LorlevikNativeAdMapper(Context context,
                                    CoreSession session,
                                    LogWriter logger,
                                    CoreInformationIconPlacement placement) {
            this.session = session;
            this.logger = logger;
            this.placement = placement;
            // Begins pending; transitionToLoaded moves it to the loaded state that trackViews and
            // clickListener require.
            this.state = new LoadState.PendingState();

            // Runs after placement is assigned, because the ad choices view built inside it reads
            // placement.
            populateAssets(context, session.getAssets());
        }

        public final void populateAssets(Context context, CachedAssets assets) {
            String advertiser = assets.getAdvertiser();
            // Advertiser, price, star rating, store and icon are set only when present, while
            // body, call to action and headline are always set.
            if (advertiser != null) {
                setAdvertiser(advertiser);
            }
            setBody(assets.getBody());
            setCallToAction(assets.getCallToAction());
            setHeadline(assets.getHeadline());
            CachedAssets.Media.Image icon = assets.getIcon();
            if (icon != null) {
                setIcon(new ImageAdapter(icon));
            }

            List<NativeAd.Image> images = new ArrayList<>();
            for (CachedAssets.Media media : assets.getMedia()) {
                // Every media entry is cast to an image; handleResult throws on video entries
                // before it builds a mapper.
                images.add(new ImageAdapter((CachedAssets.Media.Image) media));
            }
            setImages(images);

            String price = assets.getPrice();
            if (price != null) {
                setPrice(price);
            }
            Double starRating = assets.getStarRating();
            if (starRating != null) {
                setStarRating(starRating);
            }
            String store = assets.getStore();
            if (store != null) {
                setStore(store);
            }

            // The ad choices view is built from placement, and trackViews later attaches
            // privacyListener to it.
            setAdChoicesContent(new InformationIconViewFactory(placement).create(context));

            // Overriding click and impression handling leaves both to this class: clickListener
            // reports clicks and dispatchEvent reports impressions through the mediation callback.
            setHasVideoContent(false);
            setOverrideClickHandling(true);
            setOverrideImpressionRecording(true);
        }

        @Override
        public void trackViews(View container,
                               Map<String, View> clickableAssetViews,
                               Map<String, View> nonClickableAssetViews) {
            // The superclass call runs before the state check, so it is made even when the state
            // check then throws.
            super.trackViews(container, clickableAssetViews, nonClickableAssetViews);

            if (!(state instanceof LoadState.LoadedState)) {
                throw new IllegalStateException("Anomaly pattern detected!");
            }
            final LoadState.LoadedState loaded = (LoadState.LoadedState) state;
            // The started flag makes session start and tracker setup happen only once per mapper,
            // while click listeners are reassigned on every call.
            if (!loaded.isStarted()) {
                loaded.setStarted(true);
                session.start();

                final ViewabilityTracker tracker = new ViewabilityTracker(new ViewabilityTracker.Listener() {
                    @Override
                    public void onVisibilityChanged(EventType eventType) {
                        // Events use the callback captured from the loaded state when tracking
                        // began.
                        dispatchEvent(eventType, session, loaded.getCallback());
                    }
                });

                final ViewabilityObserver observer = new ViewabilityObserver(container, logger);
                observer.setListener(tracker.getViewabilityListener());
                // A failed start is only logged; tracker and observer are still stored so
                // untrackView can stop them.
                if (!observer.start()) {
                    logger.warn("NativeAdLoader", "Failed to start ViewabilityObserver");
                }
                loaded.setTracker(tracker);
                loaded.setObserver(observer);
            }

            // Listeners go on a filtered copy of the clickable views, leaving the caller's map as
            // passed.
            for (View view : filterAdViews(clickableAssetViews).values()) {
                view.setOnClickListener(clickListener);
            }
            getAdChoicesContent().setOnClickListener(privacyListener);
        }

        @Override
        public void untrackView(View container) {
            super.untrackView(container);

            // Only a loaded state holds trackers, but the session is destroyed whatever the state.
            if (state instanceof LoadState.LoadedState) {
                ((LoadState.LoadedState) state).stopTrackers();
            }
            session.destroy();
        }

        public final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the transition to loaded throw, since no mediation callback exists
                // yet.
                if (!(state instanceof LoadState.LoadedState)) {
                    throw new IllegalStateException("Anomaly pattern detected!");
                }
                MediationNativeAdCallback mediationCallback = ((LoadState.LoadedState) state).getCallback();

                // The click is opened through the session first; its outcome is only logged, and
                // reportAdClicked runs whether it succeeded or failed.
                logClickResult(session.handleClick(v.getContext()), logger);

                mediationCallback.reportAdClicked();
            }
        };

        public final View.OnClickListener privacyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClickResult(session.handlePrivacyClick(v.getContext()), logger);
            }
        };
        /**
         * Holds either PendingState or LoadedState, and its type is checked before loaded-only
         * work.
         */
        public LoadState state;
        public abstract static class LoadState {
            public static class PendingState extends LoadState {}
            public static class LoadedState extends LoadState {
                public final MediationNativeAdCallback callback;
                public boolean started;
                public ViewabilityTracker tracker;
                public ViewabilityObserver observer;

                /**
                 * The pending state parameter only fixes the allowed transition; none of its data
                 * is carried over.
                 */
                public LoadedState(PendingState old, MediationNativeAdCallback callback) {
                    this.callback = callback;
                }

                public MediationNativeAdCallback getCallback() {
                    return callback;
                }

                public boolean isStarted() {
                    return started;
                }

                public void setStarted(boolean started) {
                    this.started = started;
                }

                public void setTracker(ViewabilityTracker tracker) {
                    this.tracker = tracker;
                }

                public void setObserver(ViewabilityObserver observer) {
                    this.observer = observer;
                }

                /**
                 * Each reference is cleared after stopping, so a repeated call stops nothing a
                 * second time.
                 */
                public void stopTrackers() {
                    if (tracker != null) {
                        tracker.stop();
                        tracker = null;
                    }
                    if (observer != null) {
                        observer.stop();
                        observer = null;
                    }
                }
            }
        }

        public void transitionToLoaded(MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> loadCallback) {
            // Rejects any transition except one from pending, so onSuccess is called at most once
            // per mapper.
            if (!(state instanceof LoadState.PendingState)) {
                throw new IllegalStateException("Anomaly pattern detected!");
            }
            LoadState.PendingState oldState = (LoadState.PendingState)state;
            state = new LoadState.LoadedState(oldState, loadCallback.onSuccess(this));
        }


        /**
         * Exposes a cached image through the mediation image type by forwarding each getter.
         */
        public static class ImageAdapter extends NativeAd.Image {
            public final CachedAssets.Media.Image image;

            public ImageAdapter(CachedAssets.Media.Image image) {
                this.image = image;
            }

            @Override
            public Drawable getDrawable() {
                return image.getDrawable();
            }

            @Override
            public Uri getUri() {
                return image.getUri();
            }

            @Override
            public double getScale() {
                return image.getScale();
            }
        }
    }

    /**
     * A successful result is not logged, a failure is logged with its exception, and any other
     * subtype throws.
     */
    public static void logClickResult(CoreSession.Result result, LogWriter logger) {
        if (result instanceof CoreSession.Result.Succeeded) {
            // nop.
        } else if (result instanceof CoreSession.Result.Failed) {
            logger.warn("NativeAdLoader", "Failed to launch click url", ((CoreSession.Result.Failed)result).getException());
        } else {
            throw new IllegalStateException("Anomaly pattern detected!");
        }
    }

    public static void dispatchEvent(EventType eventType,
                                      CoreSession session,
                                      MediationNativeAdCallback callback) {
        if (eventType == EventType.IMPRESSION) {
            // Fire the impression first, then report it to the mediation callback
            session.fireImpressionIfNeeded();
            callback.reportAdImpression();
        } else {
            // Non-impression events go only to the session; the mediation callback hears only
            // about impressions.
            session.fireEventIfNeeded(eventType);
        }
    }

    public static Map<String, View> filterAdViews(Map<String, View> adViews) {
        // Works on a copy, so removing keys leaves the caller's map unchanged.
        Map<String, View> mappedViews = new HashMap<>(adViews);

        // Views under these asset keys get no click listener
        mappedViews.remove("3011");
        mappedViews.remove("3012");
        return mappedViews;
    }
}
