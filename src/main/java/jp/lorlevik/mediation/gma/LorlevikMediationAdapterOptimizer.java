/*
 * Routes interstitial, rewarded and banner requests from Google Mobile Ads mediation to the
 * BidLift loader classes, instead of the loaders used by LorlevikMediationAdapter. Each load
 * method wraps the configuration and the load callback in a freshly constructed loader and starts
 * it with loadAd. The load outcome is reported only through that callback. Version and
 * initialization behaviour depend solely on constant BuildConfig values and an immediate success
 * call, so they are identical on every call.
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

import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftBannerMediationAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftVideoOptimizerInterstitialAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.BidLiftRewardedAdLoader;

/**
 * Adapter variant that reports the same versions as LorlevikMediationAdapter and initializes the same
 * way. It supports interstitial, rewarded and banner formats, but not native. Loaders live only in
 * local variables, so once loadAd returns this adapter holds no reference to them.
 */
public class LorlevikMediationAdapterOptimizer extends Adapter {
    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // With the current BuildConfig values this reports 9.15.5, the same as getVersionInfo
        // below.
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
        // Succeeds synchronously without using the context or the mediation configurations.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        // A new loader per request means two interstitial loads never share a loader instance,
        // even when they overlap.
        BidLiftVideoOptimizerInterstitialAd customEventLoader = new BidLiftVideoOptimizerInterstitialAd(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        customEventLoader.loadAd();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Rewarded requests use BidLiftRewardedAdLoader here, whereas LorlevikMediationAdapter
        // uses LorlevikRewardedAdLoader for the same format.
        BidLiftRewardedAdLoader customEventLoader = new BidLiftRewardedAdLoader(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        customEventLoader.loadAd();
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // Banner requests go to BidLiftBannerMediationAd. Because no native method is overridden,
        // native requests fall back to whatever the Adapter base class does.
        BidLiftBannerMediationAd customEventLoader = new BidLiftBannerMediationAd(mediationBannerAdConfiguration, mediationAdLoadCallback);
        customEventLoader.loadAd();
    }
}
