/*
 * Adapts one interstitial video request to the mediation API, with this object as the listener of
 * BidLiftVideoInterstitialStarter. loadAd reports adapter error 101 when the constructor could not
 * parse the "parameter" server string. Otherwise it gathers targeting, an Activity, settings from
 * the mediation extras and two log-event objects, then starts the load. onLoad keeps the callback
 * from loadCallback, which the open, close, play-failure and click events then use.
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

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoStarter;
import jp.lorlevik.fluctsdk.BidLiftVideoInterstitialStarter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

public class BidLiftVideoStarterInterstitialAd implements MediationInterstitialAd,
        BidLiftFullscreenVideoStarter.Listener {
    public final MediationInterstitialAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback;
    /**
     * Null when the server string did not parse. The load-failure message reads its ids, and that
     * message is only reachable after loadAd passed the null check.
     */
    public PlacementParams params;
    public BidLiftVideoInterstitialStarter starter;
    public MediationInterstitialAdCallback adCallback;

    public BidLiftVideoStarterInterstitialAd(MediationInterstitialAdConfiguration configuration,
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

        // Targeting goes to the starter's constructor, so load later takes only the Activity.
        LorlevikAdRequestTargeting targeting = ParameterParser.buildAdRequestTargeting(configuration);

        Activity activity = ParameterParser.toActivity(configuration.getContext());
        Bundle mediationExtras = configuration.getMediationExtras();
        LorlevikVideoInterstitialSettings settings = ParameterParser.getVideoInterstitialSettings(mediationExtras);
        // Both log-event objects are fetched with the application context taken from this
        // Activity.
        Context applicationContext = activity.getApplicationContext();
        LogEventDataProvider logEventDataProvider = LogEventDataProvider.getInstance(applicationContext);
        LogEventRecorder logEventRecorder = LogEventRecorder.getInstance(applicationContext);
        // The arguments run in this order: ids and bid-lift key from params, this as listener,
        // settings, targeting, then the two log-event objects.
        starter = new BidLiftVideoInterstitialStarter(params.getGroupId(), params.getUnitId(), params.getBidLiftKey(), this, settings, targeting, logEventDataProvider, logEventRecorder);
        starter.load(activity);
    }

    @Override
    public void showAd(@NonNull Context context) {
        // Relies on loadAd having created starter; the context given here is the one passed to
        // show.
        starter.show(context);

        Log.d("InterstitialLoader", "lorlevik interstitial video is shown by bid lift");
    }

    @Override
    public void onLoad() {
        // This listener names the event onLoad, and no impression is reported here.
        adCallback = loadCallback.onSuccess(this);
    }

    @Override
    public void onFailedToLoad(@NonNull String reason, @NonNull LorlevikErrorCode errorCode) {
        // The ids come from params. For example, g1, u1 and code 5 give "failed to load. groupID:
        // g1, unitID: u1, LorlevikErrorCode: 5".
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
        // The reason comes first. For example, "timeout" with code 3 gives "timeout,
        // LorlevikErrorCode: 3".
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
        // A click is forwarded only as leaving the application.
        adCallback.onAdLeftApplication();
    }
}
