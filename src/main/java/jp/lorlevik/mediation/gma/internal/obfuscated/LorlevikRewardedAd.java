/*
 * Implements a GMA mediation rewarded ad on top of BidLiftRewardedVideoStarter. The constructor
 * parses the server parameter into group ID, unit ID and bid-lift key. loadAd then builds
 * targeting and settings from the ad configuration, creates the starter with a listener, and
 * starts loading. The listener forwards each starter event through CallbackNotifier, and its
 * onLoad stores the rewarded callback that every later event and showAd use. loadAd must run
 * before showAd, since showAd needs the starter that loadAd creates.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.Locale;

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoStarter;
import jp.lorlevik.fluctsdk.BidLiftRewardedVideoStarter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * Forwards events from {@link BidLiftRewardedVideoStarter} to GMA rewarded callbacks.
 */
public class LorlevikRewardedAd implements MediationRewardedAd {

    @NonNull
    private final MediationRewardedAdConfiguration configuration;

    @NonNull
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;

    @Nullable
    private MediationRewardedAdCallback rewardCallback;

    /**
     * Null when the "parameter" server value is missing or does not split into exactly three
     * comma-separated parts; loadAd then fails fast.
     */
    @Nullable
    private PlacementParams serverParams;

    @NonNull
    private final CallbackNotifier notifier;

    /**
     * Created by loadAd; it stays null if loadAd returned early, which showAd treats as not ready.
     */
    @Nullable
    private BidLiftRewardedVideoStarter bidLiftStarter;

    public LorlevikRewardedAd(@NonNull MediationRewardedAdConfiguration adConfiguration,
                           @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        configuration = adConfiguration;
        this.loadCallback = loadCallback;
        // Parsed once here so loadAd can check it; for example, "g1,u1,key" gives group g1, unit
        // u1 and bid-lift key "key".
        serverParams = ParameterParser.parseServerParams(
                adConfiguration.getServerParameters().getString("parameter"));
        notifier = new CallbackNotifier(this);
    }

    /**
     * Loads rewarded video ad.
     */
    public void loadAd() {
        if (serverParams == null) {
            // Fails the load with code 101 without contacting the SDK, since there are no IDs to
            // request with.
            loadCallback.onFailure(AdErrorFactory.createError(
                    101, "Invalid server parameter")
            );
            return;
        }

        final LorlevikAdRequestTargeting targeting = ParameterParser.buildAdRequestTargeting(configuration);
        // Throws IllegalArgumentException if the configuration's context is not an Activity; the
        // Activity is both the load target and the source of the application context used for
        // logging.
        Activity activity = ParameterParser.toActivity(configuration.getContext());
        // The class loader is set so that Lorlevik SDK parcelables stored in the mediation extras can
        // be read back.
        configuration.getMediationExtras().setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        LorlevikRewardedVideoSettings rewardSettings = ParameterParser.getRewardedVideoSettings(configuration);
        BidLiftFullscreenVideoStarter.Listener bidLiftListener = new BidLiftFullscreenVideoStarter.Listener() {
            @Override
            public void onLoad() {
                // Keeps the callback GMA returns on success; until this runs, rewardCallback is
                // null and the notifier drops click, open, close, start, reward and play-failure
                // events.
                rewardCallback = notifier.notifyLoadSuccess(loadCallback);
            }

            @Override
            public void onFailedToLoad(@Nullable String reason, @NonNull LorlevikErrorCode errorCode) {
                // The message carries the group and unit IDs and the numeric SDK code; the
                // free-text reason passed in is not included.
                String message = String.format(Locale.ROOT,
                        "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                        serverParams.getGroupId(), serverParams.getUnitId(), errorCode.getCode());
                notifier.notifyLoadFailed(loadCallback, AdErrorFactory.createError(errorCode, message));
            }

            @Override
            public void onClicked() {
                notifier.notifyAdClicked(rewardCallback);
            }

            @Override
            public void onOpened() {
                notifier.notifyAdOpened(rewardCallback);
            }

            @Override
            public void onClosed() {
                notifier.notifyAdClosed(rewardCallback);
            }

            @Override
            public void onFailedToPlay(@Nullable String reason, @NonNull LorlevikErrorCode lorlevikErrorCode) {
                String message = String.format(Locale.ROOT,
                        "failed to play. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                        serverParams.getGroupId(), serverParams.getUnitId(), lorlevikErrorCode.getCode());
                notifier.notifyShowFailed(rewardCallback, AdErrorFactory.createError(lorlevikErrorCode, message));
            }

            @Override
            public void onStarted() {
                notifier.notifyAdStarted(rewardCallback);
            }

            @Override
            public void onShouldReward() {
                notifier.notifyRewarded(rewardCallback);
            }
        };
        // serverParams is non-null here because of the early return at the top of loadAd.
        bidLiftStarter = new BidLiftRewardedVideoStarter(serverParams.getGroupId(), serverParams.getUnitId(),
                serverParams.getBidLiftKey(), bidLiftListener, rewardSettings,
                targeting, LogEventDataProvider.getInstance(activity.getApplicationContext()),
                LogEventRecorder.getInstance(activity.getApplicationContext()));
        bidLiftStarter.load(activity);
    }

    @Override
    public void showAd(@NonNull Context context) {
        // Shows only when the starter exists and reports a loaded ad; otherwise the show failure
        // goes to the rewarded callback with code 102 and the group and unit IDs.
        if (bidLiftStarter != null && bidLiftStarter.isAdLoaded()) {
            bidLiftStarter.show(context);
            Log.d("RewardedStarter", "lorlevik rewarded video is shown by bid lift");
        } else {
            String message = String.format(Locale.ROOT,
                    "failed to show. reward video not ready yet. groupID: %s, unitID: %s",
                    serverParams.getGroupId(), serverParams.getUnitId());
            rewardCallback.onAdFailedToShow(AdErrorFactory.createError(
                    102, message));
        }
    }
}
