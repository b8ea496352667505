/*
 * Connects the SDK to Google Mobile Ads mediation as an Adapter covering interstitial, rewarded,
 * banner and native formats. Both version methods report the same major.minor.patch triple from
 * BuildConfig. initialize reports success at once, without reading the context or the
 * configurations. Each load method builds a format-specific loader from the configuration and the
 * load callback, stores it in that format's field and calls loadAd. The result therefore reaches
 * the mediation layer through the callback, not through a return value. A second load of the same
 * format replaces the field's earlier loader reference.
 */
package jp.lorlevik.mediation.gma;

import android.content.Context;
import android.os.RemoteException;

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
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import java.util.List;

import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikBannerMediationAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikVideoInterstitialMediationAd;
import jp.lorlevik.mediation.gma.internal.obfuscated.NativeAdLoader;
import jp.lorlevik.mediation.gma.internal.obfuscated.LorlevikRewardedAdLoader;

public class LorlevikMediationAdapter extends Adapter {
    /**
     * There is one field per format, each holding the most recent loader of that format. A field
     * stays null until its format's load method first runs.
     */
    private LorlevikVideoInterstitialMediationAd lorlevikMediationInterstitialCustomEventLoader;
    private LorlevikBannerMediationAd lorlevikMediationBannerCustomEventLoader;
    private LorlevikRewardedAdLoader lorlevikMediationRewardedCustomEventLoader;
    private NativeAdLoader lorlevikMediationNativeCustomEventLoader;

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
        // Built from the same three constants as getSDKVersionInfo, so the adapter version and the
        // SDK version always match.
        return new VersionInfo(BuildConfig.LORLEVIK_SDK_VERSION_MAJOR,
                               BuildConfig.LORLEVIK_SDK_VERSION_MINOR, BuildConfig.LORLEVIK_SDK_VERSION_PATCH);
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> list) {
        // Success is signalled synchronously on every call. The context and the configuration list
        // go unused, so no per-unit setup happens here.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        // The loader is stored before loadAd runs, so the adapter still references it after this
        // method returns.
        lorlevikMediationInterstitialCustomEventLoader = new LorlevikVideoInterstitialMediationAd(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        lorlevikMediationInterstitialCustomEventLoader.loadAd();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Rewarded requests go to LorlevikRewardedAdLoader and follow the same store-then-load
        // order as interstitials.
        lorlevikMediationRewardedCustomEventLoader = new LorlevikRewardedAdLoader(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        lorlevikMediationRewardedCustomEventLoader.loadAd();
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // The banner loader takes the banner configuration, which carries the requested size,
        // along with the callback through which the MediationBannerAd is delivered.
        lorlevikMediationBannerCustomEventLoader = new LorlevikBannerMediationAd(mediationBannerAdConfiguration, mediationAdLoadCallback);
        lorlevikMediationBannerCustomEventLoader.loadAd();
    }

    @Override
    public void loadNativeAdMapper(MediationNativeAdConfiguration mediationNativeAdConfiguration, MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) throws RemoteException {
        // This is the only adapter shown that overrides the native path; its callback is typed to
        // deliver a NativeAdMapper.
        lorlevikMediationNativeCustomEventLoader = new NativeAdLoader(mediationNativeAdConfiguration, mediationAdLoadCallback);
        lorlevikMediationNativeCustomEventLoader.loadAd();
    }
}
