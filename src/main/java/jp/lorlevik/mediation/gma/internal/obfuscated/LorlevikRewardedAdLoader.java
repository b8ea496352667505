/*
 * Adapts the SDK's stand-alone rewarded video to the mediation rewarded-ad API, with this class
 * acting as the video's listener. The constructor parses the "parameter" server string into group
 * and unit ids. loadAd obtains the video through getInstance, registers this object as listener,
 * and starts the load. Listener callbacks go through notifier: load results go to loadCallback,
 * and onLoaded keeps the returned rewardCallback that the later playback events use. showAd plays
 * only when the video exists and reports itself loaded; otherwise it reports code 102 on
 * rewardCallback.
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

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;

/**
 * {@link MediationRewardedAd} implementation of lorlevik rewarded video (stand alone, non bid-lift).
 */
public class LorlevikRewardedAdLoader implements MediationRewardedAd, LorlevikRewardedVideo.Listener {

    public final MediationRewardedAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    @NonNull
    public final CallbackNotifier notifier;

    /**
     * Null when the parameter string could not be parsed; loadAd then fails with code 101 and
     * never obtains a video.
     */
    @Nullable
    public SlotParams serverParams;
    /**
     * Obtained through getInstance rather than constructed here. It stays null until loadAd passes
     * its parameter check.
     */
    public LorlevikRewardedVideo rewardedVideo;
    /**
     * Set in onLoaded from notifyLoadSuccess; playback events and showAd's failure path report on
     * it.
     */
    public MediationRewardedAdCallback rewardCallback;

    public LorlevikRewardedAdLoader(MediationRewardedAdConfiguration adConfiguration,
                                 MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        this.configuration = adConfiguration;
        this.loadCallback = loadCallback;
        this.serverParams = ParameterParser.parseGroupUnitIds(adConfiguration.getServerParameters().getString("parameter"));
        this.notifier = new CallbackNotifier(this);
    }

    public void loadAd() {
        // Reports code 101 straight to loadCallback, since no video or listener is set up yet.
        if (serverParams == null) {
            loadCallback.onFailure(AdErrorFactory.createError(
                    101, "Invalid server parameter"));
            return;
        }

        LorlevikAdRequestTargeting requestTargeting = ParameterParser.buildAdRequestTargeting(configuration);
        Activity activity = ParameterParser.toActivity(configuration.getContext());
        // Gives the extras bundle the SDK's class loader so SDK types stored in it can be
        // unparcelled before the settings are read from the configuration.
        configuration.getMediationExtras().setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        LorlevikRewardedVideoSettings settings = ParameterParser.getRewardedVideoSettings(configuration);

        rewardedVideo = LorlevikRewardedVideo.getInstance(
                serverParams.getGroupId(),
                serverParams.getUnitId(),
                activity,
                settings);

        // The listener is registered before loading starts, so the load outcome can reach onLoaded
        // or onFailedToLoad.
        rewardedVideo.setListener(this);
        rewardedVideo.loadAd(requestTargeting);
    }

    @Override
    public void showAd(Context context) {
        // Null covers loadAd not yet run or a parameter failure; isAdLoaded covers a video that
        // has not finished loading.
        if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            // This show call takes no context, so the context argument goes unused on this path.
            rewardedVideo.show();
            Log.d("RewardedLoader", "lorlevik rewarded video is shown by custom event");
        }
        else {
            // Code 102 marks a show request before the ad is ready, separate from 101 for a bad
            // parameter.
            String errorMessage = String.format(Locale.ROOT, "failed to show. reward video not ready yet." + " groupID: %s, unitID: %s", serverParams.getGroupId(), serverParams.getUnitId());
            rewardCallback.onAdFailedToShow(AdErrorFactory.createError(102, errorMessage));
        }
    }

    @Override
    public void onClosed(String groupId, String unitId) {
        // Closing is a playback event, so it goes to the callback kept in onLoaded.
        notifier.notifyAdClosed(rewardCallback);
    }

    @Override
    public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode lorlevikErrorCode) {
        // Locale.ROOT keeps the number format independent of the device locale. Group "g", unit
        // "u" and code 5 give "failed to load. groupID: g, unitID: u, LorlevikErrorCode: 5".
        String errorMessage = String.format(Locale.ROOT, "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d", groupId, unitId, lorlevikErrorCode.getCode());
        // Load failure goes to loadCallback, because no rewardCallback exists before a successful
        // load.
        notifier.notifyLoadFailed(loadCallback, AdErrorFactory.createError(lorlevikErrorCode, errorMessage));
    }

    @Override
    public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode lorlevikErrorCode) {
        // The ids here come from the callback arguments, not from serverParams.
        String errorMessage = String.format(Locale.ROOT, "failed to play. groupID: %s, unitID: %s, LorlevikErrorCode: %d", groupId, unitId, lorlevikErrorCode.getCode());
        // Play failure happens after a successful load, so it is reported on rewardCallback.
        notifier.notifyShowFailed(rewardCallback, AdErrorFactory.createError(lorlevikErrorCode, errorMessage));
    }

    @Override
    public void onLoaded(String groupId, String unitId) {
        // Kept because every later playback event and showAd's failure path report on this
        // callback.
        this.rewardCallback = notifier.notifyLoadSuccess(loadCallback);
    }

    @Override
    public void onOpened(String groupId, String unitId) {
        notifier.notifyAdOpened(rewardCallback);
    }

    @Override
    public void onShouldReward(String groupId, String unitId) {
        // The reward is reported on the callback from onLoaded, like the other playback events.
        notifier.notifyRewarded(rewardCallback);
    }

    @Override
    public void onStarted(String groupId, String unitId) {
        notifier.notifyAdStarted(rewardCallback);
    }
}
