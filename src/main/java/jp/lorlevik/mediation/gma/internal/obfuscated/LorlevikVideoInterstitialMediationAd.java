/*
 * Turns one mediation interstitial request into a LorlevikVideoInterstitial load and forwards its
 * events. The constructor parses the "parameter" server string into group and unit ids. loadAd
 * reports adapter error 101 if that failed. Otherwise it gets the video for those ids with an
 * Activity and extras-based settings, registers this object as listener and loads with targeting.
 * onLoaded stores the callback that the open, close and play-failure events then use.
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

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitial;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;

/**
 * Interstitial video loaded through LorlevikVideoInterstitial. This object is both the mediation ad
 * and the video's listener.
 */
public class LorlevikVideoInterstitialMediationAd implements MediationInterstitialAd,
        LorlevikVideoInterstitial.Listener {
    public final MediationInterstitialAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback;
    /**
     * Holds only group and unit ids; null when the server string did not parse.
     */
    public SlotParams params;
    public LorlevikVideoInterstitial video;
    public MediationInterstitialAdCallback adCallback;

    public LorlevikVideoInterstitialMediationAd(MediationInterstitialAdConfiguration configuration,
                                             MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;

        params = ParameterParser.parseGroupUnitIds(configuration.getServerParameters().getString("parameter"));
    }

    public void loadAd() {
        if (params == null) {
            loadCallback.onFailure(AdErrorFactory.createError(101, "Invalid server parameter"));
            return;
        }

        LorlevikAdRequestTargeting targeting = ParameterParser.buildAdRequestTargeting(configuration);

        Activity activity = ParameterParser.toActivity(configuration.getContext());
        Bundle mediationExtras = configuration.getMediationExtras();
        // Settings come from the mediation extras Bundle.
        LorlevikVideoInterstitialSettings settings = ParameterParser.getVideoInterstitialSettings(mediationExtras);
        // Obtained through getInstance with the ids, Activity and settings rather than constructed
        // here.
        video = LorlevikVideoInterstitial.getInstance(params.getGroupId(), params.getUnitId(), activity, settings);
        // The listener is set before loading so that the load result reaches this object.
        video.setListener(this);
        video.loadAd(targeting);
    }

    @Override
    public void showAd(@NonNull Context context) {
        // show takes no arguments, so the context passed in is not used here.
        video.show();

        Log.d("InterstitialLoader", "lorlevik interstitial video is shown by custom event");
    }

    @Override
    public void onLoaded(@NonNull String groupId, @NonNull String unitId) {
        // The group and unit ids in the callback are ignored. Only the mediation callback is
        // stored, and no impression is reported.
        adCallback = loadCallback.onSuccess(this);
    }

    @Override
    public void onFailedToLoad(@NonNull String groupId, @NonNull String unitId, LorlevikErrorCode errorCode) {
        // The ids come from the callback arguments, not from params. For example: "failed to load.
        // groupID: g1, unitID: u1, LorlevikErrorCode: 7".
        String message = String.format(Locale.ROOT,
                "failed to load. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                groupId, unitId, errorCode.getCode());
        loadCallback.onFailure(AdErrorFactory.createError(errorCode, message));
    }

    @Override
    public void onStarted(@NonNull String groupId, @NonNull String unitId) {
        // not forwarded to the mediation callback
    }

    @Override
    public void onClosed(@NonNull String groupId, @NonNull String unitId) {
        adCallback.onAdClosed();
    }

    @Override
    public void onFailedToPlay(@NonNull String groupId, @NonNull String unitId, LorlevikErrorCode errorCode) {
        // Same shape as the load message but starting with "failed to play."; the AdError keeps
        // the numeric code in the SDK domain.
        String message = String.format(Locale.ROOT,
                "failed to play. groupID: %s, unitID: %s, LorlevikErrorCode: %d",
                groupId, unitId, errorCode.getCode());
        adCallback.onAdFailedToShow(AdErrorFactory.createError(errorCode, message));
    }

    @Override
    public void onOpened(@NonNull String groupId, @NonNull String unitId) {
        adCallback.onAdOpened();
    }
}
