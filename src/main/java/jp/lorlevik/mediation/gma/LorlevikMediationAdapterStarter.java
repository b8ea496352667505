/*
 * A third mediation Adapter for Google Mobile Ads, serving interstitial, rewarded and banner
 * requests through BidLiftVideoStarterInterstitialAd, LorlevikRewardedAd and
 * BidLiftBannerStarterAd. Each load method constructs a loader from the configuration and the load
 * callback in a local variable, then calls loadAd. The adapter therefore has no fields, and every
 * request gets its own loader. Versions come from BuildConfig, initialization succeeds at once,
 * and no native method is overridden.
 */
package jp.lorlevik.mediation.gma;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.List;

import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftBannerStarterAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftVideoStarterInterstitialAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikRewardedAd;

public class LorlevikMediationAdapterStarter extends Adapter {
    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // With the current BuildConfig values this reports 9.15.5.
        return new VersionInfo(BuildConfig.LORLEVIK_SDK_VERSION_MAJOR,
                               BuildConfig.LORLEVIK_SDK_VERSION_MINOR, BuildConfig.LORLEVIK_SDK_VERSION_PATCH);
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(BuildConfig.LORLEVIK_SDK_VERSION_MAJOR,
                               BuildConfig.LORLEVIK_SDK_VERSION_MINOR, BuildConfig.LORLEVIK_SDK_VERSION_PATCH);
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> list) {
        // Success is reported immediately; the context and the configuration list are not read.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        // The interstitial path uses the Starter interstitial class, not the Optimizer one used by
        // LorlevikMediationAdapterOptimizer.
        BidLiftVideoStarterInterstitialAd customEventLoader = new BidLiftVideoStarterInterstitialAd(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        customEventLoader.loadAd();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // LorlevikRewardedAd is a different class from the rewarded loaders in the other two
        // adapters shown, so rewarded behaviour can differ between the variants.
        LorlevikRewardedAd customEventLoader = new LorlevikRewardedAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        customEventLoader.loadAd();
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // As with the other formats, the loader is not kept after this method returns, and the
        // outcome reaches mediation through the callback.
        BidLiftBannerStarterAd customEventLoader = new BidLiftBannerStarterAd(mediationBannerAdConfiguration, mediationAdLoadCallback);
        customEventLoader.loadAd();
    }
}
