/*
 * Adapts one banner request to the mediation API through BidLiftBannerStarter, which delivers a
 * LorlevikAdView to the listener field. The constructor parses the "parameter" server string.
 * loadAd reports adapter error 101 if that failed; otherwise it builds targeting and starts the
 * request at the configured AdSize. A load stores the view, hands this object to loadCallback and
 * reports an impression, while failures become SDK-domain AdErrors.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import jp.lorlevik.fluctsdk.BidLiftBannerStarter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;

public class BidLiftBannerStarterAd implements MediationBannerAd {
    public final MediationBannerAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;
    public final LogWriter logWriter;
    /**
     * Null when the server string did not parse, which loadAd checks first.
     */
    public PlacementParams params;
    public BidLiftBannerStarter starter;
    public MediationBannerAdCallback adCallback;
    public LorlevikAdView adView;

    public BidLiftBannerStarterAd(MediationBannerAdConfiguration configuration,
                                    MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
        this(configuration, loadCallback, new LogWriterImpl(null, null));
    }

    public BidLiftBannerStarterAd(MediationBannerAdConfiguration configuration,
                                    MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback,
                                    @NonNull LogWriter logWriter) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
        this.logWriter = logWriter;

        params = ParameterParser.parseServerParams(configuration.getServerParameters().getString("parameter"));
    }

    public void loadAd() {
        if (params == null) {
            loadCallback.onFailure(AdErrorFactory.createError(101, "Invalid server parameter"));
            return;
        }

        // Targeting is built only after the parameter check and is passed into request.
        LorlevikAdRequestTargeting targeting = ParameterParser.buildAdRequestTargeting(configuration);

        AdSize adSize = configuration.getAdSize();
        // listener is initialized along with the instance, so it is set when loadAd runs.
        starter = new BidLiftBannerStarter(params.getGroupId(), params.getUnitId(), params.getBidLiftKey(), listener);
        starter.request(adSize.getWidth(), adSize.getHeight(), configuration.getContext(), targeting);
    }

    @NonNull
    @Override
    public View getView() {
        return adView;
    }

    public void onAdViewLoaded(@NonNull LorlevikAdView adView) {
        this.adView = adView;
        // Stays null until a load succeeds; notifyLeftApplication depends on it.
        this.adCallback = loadCallback.onSuccess(this);

        // Reported on load, not on display.
        adCallback.reportAdImpression();
    }

    public void notifyLeftApplication() {
        // Before a successful load there is no callback, so the event is only logged as a warning.
        if (adCallback != null) {
            // Leaving the app is counted as a click first.
            adCallback.reportAdClicked();
            adCallback.onAdLeftApplication();
        } else {
            logWriter.warn("LorlevikMediationBannerCustomEventStarter", "`mediationBannerAdCallback` is null");
        }
    }

    public final BidLiftBannerStarter.Listener listener = new BidLiftBannerStarter.Listener() {
        @Override
        public void onLoaded(@NonNull LorlevikAdView adView) {
            onAdViewLoaded(adView);
        }

        @Override
        public void onFailedToLoad(@NonNull LorlevikErrorCode errorCode) {
            // The label goes into the message text, while the AdError keeps the numeric code and
            // the SDK domain.
            String message = "LorlevikErrorCode: " + errorCode.label;
            loadCallback.onFailure(AdErrorFactory.createError(errorCode, message));
        }

        @Override
        public void onLeftApplication() {
            notifyLeftApplication();
        }
    };
}
