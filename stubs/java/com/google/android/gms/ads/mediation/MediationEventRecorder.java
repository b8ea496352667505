// Stand-in for the Google Mobile Ads SDK's side of the mediation callbacks: it keeps the ad an
// adapter loaded and records, in order, every callback the adapter makes.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import java.util.ArrayList;
import java.util.List;

public class MediationEventRecorder implements MediationBannerAdCallback, MediationInterstitialAdCallback,
        MediationNativeAdCallback, MediationRewardedAdCallback {
    public final List<String> events = new ArrayList<>();
    public Object loadedAd;
    public AdError error;

    @SuppressWarnings("unchecked")
    public <AdT, CallbackT> MediationAdLoadCallback<AdT, CallbackT> loadCallback() {
        return new MediationAdLoadCallback<AdT, CallbackT>() {
            @Override
            public CallbackT onSuccess(AdT mediationAd) {
                loadedAd = mediationAd;
                events.add("onSuccess");
                // One recorder is handed back for every ad and every callback type, so the
                // callbacks of all ads share one events list, whereas the Google Mobile Ads SDK
                // gives each loaded ad its own callback.
                return (CallbackT) MediationEventRecorder.this;
            }

            @Override
            public void onFailure(AdError adError) {
                error = adError;
                events.add("onFailure(" + adError.getCode() + ")");
            }
        };
    }

    @Override
    public void reportAdImpression() {
        events.add("reportAdImpression");
    }

    @Override
    public void reportAdClicked() {
        events.add("reportAdClicked");
    }

    @Override
    public void onAdOpened() {
        events.add("onAdOpened");
    }

    @Override
    public void onAdClosed() {
        events.add("onAdClosed");
    }

    @Override
    public void onAdLeftApplication() {
        events.add("onAdLeftApplication");
    }

    @Override
    public void onVideoStart() {
        events.add("onVideoStart");
    }

    @Override
    public void onVideoComplete() {
        events.add("onVideoComplete");
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        events.add("onUserEarnedReward(" + rewardItem.getAmount() + ")");
    }

    @Override
    public void onAdFailedToShow(AdError adError) {
        error = adError;
        events.add("onAdFailedToShow(" + adError.getCode() + ")");
    }
}
