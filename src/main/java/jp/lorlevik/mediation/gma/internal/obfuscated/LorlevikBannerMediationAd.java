/*
 * Turns one mediation banner request into a LorlevikAdView load. The constructor parses the
 * "parameter" server string into group and unit ids. loadAd either fails with adapter code 101 or
 * creates and loads the view at the requested size with targeting. The view's events then drive
 * the mediation side: success stores the callback and reports an impression, failure becomes an
 * SDK-domain AdError, and an unload drops the view reference.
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

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;

/**
 * Banner loaded directly through LorlevikAdView. This object is both the mediation ad and the view's
 * listener.
 */
public class LorlevikBannerMediationAd implements MediationBannerAd, LorlevikAdView.Listener {
    public final MediationBannerAdConfiguration configuration;
    public final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;
    public final LogWriter logWriter;
    @Nullable
    public SlotParams params;
    @Nullable
    public LorlevikAdView adView;
    @Nullable
    public MediationBannerAdCallback adCallback;

    public LorlevikBannerMediationAd(MediationBannerAdConfiguration configuration,
                                  MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
        this(configuration, loadCallback, new LogWriterImpl(null, null));
    }

    public LorlevikBannerMediationAd(MediationBannerAdConfiguration configuration,
                                  MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback,
                                  @NonNull LogWriter logWriter) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
        this.logWriter = logWriter;
        params = ParameterParser.parseGroupUnitIds(configuration.getServerParameters().getString("parameter"));
    }

    public void loadAd() {
        if (params == null) {
            loadCallback.onFailure(AdErrorFactory.createError(101, "Invalid server parameter"));
            return;
        }

        LorlevikAdRequestTargeting targeting = ParameterParser.buildAdRequestTargeting(configuration);

        AdSize adSize = configuration.getAdSize();
        // The view is assigned before its load finishes, so getView returns it from here on, not
        // only after onLoaded.
        adView = new LorlevikAdView(configuration.getContext(), params.getGroupId(), params.getUnitId(),
                adSize.getWidth(), adSize.getHeight(), targeting, this);
        adView.loadAd();
    }

    @Override
    public void onLoaded() {
        // Stored first because onLeftApplication needs the callback later; the impression is
        // reported at load.
        adCallback = loadCallback.onSuccess(this);

        adCallback.reportAdImpression();
    }

    @Override
    public void onFailedToLoad(LorlevikErrorCode errorCode) {
        // The label goes into the message text, while the numeric code and the SDK domain go into
        // the AdError.
        String message = "LorlevikErrorCode: " + errorCode.label;
        loadCallback.onFailure(AdErrorFactory.createError(errorCode, message));
    }

    @Override
    public void onLeftApplication() {
        // Before onLoaded runs there is no callback, so the event is only logged.
        if (adCallback != null) {
            // Leaving the app counts as a click, and the click is reported first.
            adCallback.reportAdClicked();
            adCallback.onAdLeftApplication();
        } else {
            logWriter.warn("LorlevikMediationBannerCustomEventLoader", "`mediationBannerAdCallback` is null");
        }
    }

    @Override
    public void onUnloaded() {
        // Clearing the field means getView no longer returns the unloaded view.
        adView = null;
    }

    @NonNull
    @Override
    public View getView() {
        return adView;
    }
}
