// Stand-in for the Google Mobile Ads SDK's mediation type of the same name.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
    void onAdLeftApplication();
}
