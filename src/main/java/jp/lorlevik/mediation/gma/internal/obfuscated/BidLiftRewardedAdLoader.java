/*
 * Adapts a bid-lift rewarded video optimizer to the mediation rewarded-ad API. The constructor
 * parses the "parameter" server string into serverParams. loadAd builds targeting, the activity
 * and video settings from the configuration, then creates the optimizer with an anonymous listener
 * and starts loading. The listener relays events through notifier. onLoaded keeps the callback
 * returned by the load-success notification, and the started, opened, clicked, reward, closed and
 * play-failure events all go to that stored callback. showAd plays only when the optimizer exists
 * and reports a loaded ad; otherwise it reports code 102.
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

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoOptimizer;
import jp.lorlevik.fluctsdk.BidLiftRewardedVideoOptimizer;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;

/**
 * {@link MediationRewardedAd} implementation for Bid-lift.
 */
public class BidLiftRewardedAdLoader implements MediationRewardedAd {

    public final MediationRewardedAdConfiguration configuration;
    /**
     * Receives the load outcome: directly on a parameter failure, and through notifier when the
     * optimizer reports a load result.
     */
    public final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    @NonNull
    public final CallbackNotifier notifier;

    /**
     * Null when the parameter string could not be parsed; loadAd then fails with code 101 and
     * creates no optimizer.
     */
    @Nullable
    public PlacementParams serverParams;
    /**
     * Assigned only in loadAd after the parameter check, so it stays null before loading or after
     * a parameter failure.
     */
    public BidLiftRewardedVideoOptimizer optimizer;
    /**
     * Set in onLoaded from the callback that notifyLoadSuccess returns; the show-time listener
     * methods and showAd's failure path report on it.
     */
    public MediationRewardedAdCallback rewardCallback;

    public BidLiftRewardedAdLoader(MediationRewardedAdConfiguration adConfiguration,
                                   MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        this.configuration = adConfiguration;
        this.loadCallback = loadCallback;
        this.serverParams = ParameterParser.parseServerParams(adConfiguration.getServerParameters().getString("parameter"));
        this.notifier = new CallbackNotifier(this);
    }

    public void loadAd() {
        // Failing here reports on loadCallback with code 101 before any SDK object exists, so
        // notifier is not involved.
        if (serverParams == null) {
            loadCallback.onFailure(AdErrorFactory.createError(
                    101, "Invalid server parameter"));
            return;
        }

        LorlevikAdRequestTargeting requestTargeting = ParameterParser.buildAdRequestTargeting(configuration);
        Activity activity = ParameterParser.toActivity(configuration.getContext());
        // Gives the extras bundle the SDK's class loader so SDK types stored in it can be
        // unparcelled; getRewardedVideoSettings reads the same configuration just after.
        configuration.getMediationExtras().setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        LorlevikRewardedVideoSettings settings = ParameterParser.getRewardedVideoSettings(configuration);
        // Messages take the ids from serverParams instead of the callback's reason, so the unit
        // id is always included.
        BidLiftFullscreenVideoOptimizer.Listener fullscreenVideoOptimizerListener = new BidLiftFullscreenVideoOptimizer.Listener() {
            @Override
            public void onFailedToLoad(String reason, LorlevikErrorCode lorlevikErrorCode) {
                // With groupId "g1", unitId "u1" and code 7 the text reads "failed to load.
                // groupID: g1, unitID: u1, LorlevikErrorCode: 7"; the reason argument is not used.
                String errorMessage = String.format(Locale.ROOT, "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d", serverParams.getGroupId(), serverParams.getUnitId(), lorlevikErrorCode.getCode());
                // Load failure goes to loadCallback, because no rewardCallback exists before a
                // successful load.
                notifier.notifyLoadFailed(loadCallback, AdErrorFactory.createError(lorlevikErrorCode, errorMessage));
            }

            @Override
            public void onLoaded() {
                // Kept because every later playback event and showAd's failure path report on this
                // callback.
                rewardCallback = notifier.notifyLoadSuccess(loadCallback);
            }

            @Override
            public void onStarted() {
                notifier.notifyAdStarted(rewardCallback);
            }

            @Override
            public void onOpened() {
                notifier.notifyAdOpened(rewardCallback);
            }

            @Override
            public void onFailedToPlay(String reason, LorlevikErrorCode lorlevikErrorCode) {
                String errorMessage = String.format(Locale.ROOT, "failed to play. groupID: %s, unitID: %s, LorlevikErrorCode: %d", serverParams.getGroupId(), serverParams.getUnitId(), lorlevikErrorCode.getCode());
                // Play failure happens after a successful load, so it is reported on
                // rewardCallback rather than loadCallback.
                notifier.notifyShowFailed(rewardCallback, AdErrorFactory.createError(lorlevikErrorCode, errorMessage));
            }

            @Override
            public void onClicked() {
                notifier.notifyAdClicked(rewardCallback);
            }

            @Override
            public void onShouldReward() {
                notifier.notifyRewarded(rewardCallback);
            }

            @Override
            public void onClosed() {
                notifier.notifyAdClosed(rewardCallback);
            }
        };

        // A new optimizer is built on each loadAd call and replaces any earlier one; the same
        // activity is also passed to load below.
        optimizer = new BidLiftRewardedVideoOptimizer(
                serverParams.getGroupId(),
                serverParams.getUnitId(),
                serverParams.getBidLiftKey(),
                fullscreenVideoOptimizerListener,
                settings,
                activity);

        optimizer.load(activity, requestTargeting);
    }


    @Override
    public void showAd(Context context) {
        // Both checks are needed: optimizer is null before loadAd or after a parameter failure,
        // and a created optimizer may not have finished loading.
        if (optimizer != null && optimizer.isAdLoaded()) {
            optimizer.show(context);
            Log.d("RewardedOptimizer", "lorlevik rewarded video is shown by bid lift");
        }
        else {
            // Code 102 marks a show request before the ad is ready, separate from 101 for a bad
            // parameter.
            String errorMessage = String.format(Locale.ROOT, "failed to show. reward video not ready yet." + " groupID: %s, unitID: %s", serverParams.getGroupId(), serverParams.getUnitId());
            rewardCallback.onAdFailedToShow(AdErrorFactory.createError(102, errorMessage));
        }
    }
}
