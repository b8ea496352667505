/*
 * Wraps a GMA rewarded ad and relays ad lifecycle events to the GMA load and rewarded callbacks.
 * Load results go to the non-null load callback. Every other event takes a rewarded callback that
 * may be null, and is dropped without error when it is, so events that arrive before a successful
 * load do nothing. The rewarded callback used by later events is the one returned from
 * notifyLoadSuccess, which the caller must keep.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * A utility class to call required methods on callbacks in NPE-free way.
 */
public class CallbackNotifier {

    /**
     * Ad instance handed to the load callback on success; it is fixed at construction.
     */
    @NonNull
    private final MediationRewardedAd rewardedAd;

    public CallbackNotifier(@NonNull MediationRewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    @NonNull
    public MediationRewardedAdCallback notifyLoadSuccess(@NonNull final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        return loadCallback.onSuccess(rewardedAd);
    }

    public void notifyRewarded(@Nullable final MediationRewardedAdCallback rewardCallback) {
        if (rewardCallback != null) {
            // Video completion is reported before the reward, and the reward uses the default
            // reward item rather than any amount from the ad.
            rewardCallback.onVideoComplete();
            rewardCallback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
        }
    }

    public void notifyAdStarted(@Nullable final MediationRewardedAdCallback rewardCallback) {
        if (rewardCallback != null) {
            // The start of playback is also reported as the impression, so both go out together,
            // start first.
            rewardCallback.onVideoStart();
            rewardCallback.reportAdImpression();
        }
    }

    public void notifyAdOpened(@Nullable final MediationRewardedAdCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.onAdOpened();
        }
    }

    public void notifyAdClosed(@Nullable final MediationRewardedAdCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.onAdClosed();
        }
    }

    public void notifyAdClicked(@Nullable final MediationRewardedAdCallback rewardCallback) {
        if (rewardCallback != null) {
            rewardCallback.reportAdClicked();
        }
    }

    public void notifyLoadFailed(@NonNull final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback,
                                 @NonNull final AdError error) {
        loadCallback.onFailure(error);
    }

    public void notifyShowFailed(@Nullable final MediationRewardedAdCallback rewardCallback, @NonNull final AdError error) {
        if (rewardCallback != null) {
            rewardCallback.onAdFailedToShow(error);
        }
    }
}
