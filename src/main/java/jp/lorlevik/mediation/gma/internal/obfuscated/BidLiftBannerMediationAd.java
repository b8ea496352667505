/*
 * Adapts one banner request to the mediation API. The constructor parses the "parameter" server
 * string, loadAd either fails with adapter code 101 or starts the optimizer at the requested
 * AdSize, and the optimizer's listener calls back into this object. A load stores the view, gets
 * the per-ad callback from loadCallback and reports an impression. A later leave-application event
 * becomes a click plus onAdLeftApplication.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import jp.lorlevik.fluctsdk.BidLiftBannerOptimizer;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;

/**
 * Banner loaded through BidLiftBannerOptimizer, which supplies the LorlevikAdView. Events arrive
 * through the listener field rather than through this class.
 */
public class BidLiftBannerMediationAd implements MediationBannerAd {
    public final MediationBannerAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;
    public final LogWriter logWriter;
    /**
     * Null when the server string did not parse; loadAd checks it before doing any other work.
     */
    @Nullable
    public PlacementParams params;
    @Nullable
    public BidLiftBannerOptimizer optimizer;
    @Nullable
    public MediationBannerAdCallback adCallback;
    @Nullable
    public LorlevikAdView adView;

    public BidLiftBannerMediationAd(MediationBannerAdConfiguration configuration,
                                    MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
        this(configuration, loadCallback, new LogWriterImpl(null, null));
    }

    public BidLiftBannerMediationAd(MediationBannerAdConfiguration configuration,
                                    MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback,
                                    @NonNull LogWriter logWriter) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
        this.logWriter = logWriter;

        // Parsing runs here, but a failure is only reported once loadAd runs.
        params = ParameterParser.parseServerParams(configuration.getServerParameters().getString("parameter"));
    }

    public void loadAd() {
        if (params == null) {
            loadCallback.onFailure(AdErrorFactory.createError(101, "Invalid server parameter"));
            return;
        }

        AdSize adSize = configuration.getAdSize();
        // listener is a field initializer, so it is already set whenever loadAd runs after
        // construction.
        optimizer = new BidLiftBannerOptimizer(params.getGroupId(), params.getUnitId(), params.getBidLiftKey(), listener);
        optimizer.request(adSize.getWidth(), adSize.getHeight(), configuration.getContext());
    }

    @NonNull
    @Override
    public View getView() {
        return adView;
    }

    public void onAdViewLoaded(@NonNull LorlevikAdView adView) {
        this.adView = adView;
        // The callback is stored before it is used so that notifyLeftApplication can reach it
        // later.
        this.adCallback = loadCallback.onSuccess(this);

        // The impression is reported on load, not when the view appears on screen.
        adCallback.reportAdImpression();
    }

    public final void notifyFailure(@NonNull LorlevikErrorCode errorCode) {
        // The message carries the code's label; the AdError keeps the numeric code in the SDK
        // domain.
        String message = "LorlevikErrorCode: " + errorCode.label;
        loadCallback.onFailure(AdErrorFactory.createError(errorCode, message));
    }

    public void notifyLeftApplication() {
        // A leave-application event that arrives before onSuccess has produced a callback is only
        // logged.
        if (adCallback != null) {
            // Leaving the app counts as the click, and the click is reported first.
            adCallback.reportAdClicked();
            adCallback.onAdLeftApplication();
        } else {
            logWriter.warn("LorlevikMediationBannerCustomEventOptimizer", "`mediationBannerAdCallback` is null");
        }
    }

    /**
     * Each method only delegates, so calling those public methods directly takes the same paths.
     */
    public final BidLiftBannerOptimizer.Listener listener = new BidLiftBannerOptimizer.Listener() {
        @Override
        public void onLoaded(@NonNull LorlevikAdView adView) {
            onAdViewLoaded(adView);
        }

        @Override
        public void onFailedToLoad(@NonNull LorlevikErrorCode errorCode) {
            notifyFailure(errorCode);
        }

        @Override
        public void onLeftApplication() {
            notifyLeftApplication();
        }
    };
}
