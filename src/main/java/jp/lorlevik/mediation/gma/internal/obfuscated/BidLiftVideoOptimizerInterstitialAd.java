/*
 * Adapts one interstitial video request to the mediation API, with this object as the listener of
 * BidLiftVideoInterstitialOptimizer. The constructor parses the "parameter" server string. loadAd
 * reports adapter error 101 if that failed; otherwise it gathers targeting, an Activity and
 * settings from the mediation extras, then starts the load. onLoaded keeps the callback from
 * loadCallback, and the open, close, play-failure and click events go to it, so showAd follows a
 * successful load.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.Locale;

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoOptimizer;
import jp.lorlevik.fluctsdk.BidLiftVideoInterstitialOptimizer;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;

public class BidLiftVideoOptimizerInterstitialAd implements MediationInterstitialAd,
        BidLiftFullscreenVideoOptimizer.Listener {
    public final MediationInterstitialAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback;
    /**
     * Null when the server string did not parse. onFailedToLoad reads its ids, and that method is
     * only reached after loadAd passed the null check and created the optimizer.
     */
    public PlacementParams params;
    public BidLiftVideoInterstitialOptimizer optimizer;
    public MediationInterstitialAdCallback adCallback;

    public BidLiftVideoOptimizerInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                               MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;

        params = ParameterParser.parseServerParams(configuration.getServerParameters().getString("parameter"));
    }

    public void loadAd() {
        if (params == null) {
            loadCallback.onFailure(AdErrorFactory.createError(101, "Invalid server parameter"));
            return;
        }

        LorlevikAdRequestTargeting targeting = ParameterParser.buildAdRequestTargeting(configuration);

        Activity activity = ParameterParser.toActivity(configuration.getContext());
        Bundle mediationExtras = configuration.getMediationExtras();
        // Settings come from the mediation extras, not from the server string.
        LorlevikVideoInterstitialSettings settings = ParameterParser.getVideoInterstitialSettings(mediationExtras);
        // Passing this makes the methods below receive the optimizer's events; the same Activity
        // is also given to load.
        optimizer = new BidLiftVideoInterstitialOptimizer(params.getGroupId(), params.getUnitId(), params.getBidLiftKey(), this, settings, activity);
        optimizer.load(activity, targeting);
    }

    @Override
    public void showAd(@NonNull Context context) {
        optimizer.show(context);

        Log.d("InterstitialLoader", "lorlevik interstitial video is shown by bid lift");
    }

    @Override
    public void onLoaded() {
        // No impression is reported here, unlike in the banner adapters.
        adCallback = loadCallback.onSuccess(this);
    }

    @Override
    public void onFailedToLoad(@NonNull String reason, @NonNull LorlevikErrorCode errorCode) {
        // The ids come from params. For example, g1, u1 and code 5 give "failed to load. groupID:
        // g1, unitID: u1, LorlevikErrorCode: 5". Locale.ROOT fixes the number format.
        String message = String.format(Locale.ROOT,
                "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                params.getGroupId(), params.getUnitId(), errorCode.getCode());
        loadCallback.onFailure(AdErrorFactory.createError(errorCode, message));
    }

    @Override
    public void onStarted() {
        // not forwarded to the mediation callback
    }

    @Override
    public void onClosed() {
        adCallback.onAdClosed();
    }

    @Override
    public void onShouldReward() {
        // not forwarded to the mediation callback
    }

    @Override
    public void onFailedToPlay(@NonNull String reason, @NonNull LorlevikErrorCode errorCode) {
        // Here the SDK's reason leads the message, followed by the numeric code.
        String message = String.format(Locale.ROOT,
                "%s, LorlevikErrorCode: %d",
                reason, errorCode.getCode());
        adCallback.onAdFailedToShow(AdErrorFactory.createError(errorCode, message));
    }

    @Override
    public void onOpened() {
        adCallback.onAdOpened();
    }

    @Override
    public void onClicked() {
        // A click is forwarded only as onAdLeftApplication, without reportAdClicked.
        adCallback.onAdLeftApplication();
    }
}
