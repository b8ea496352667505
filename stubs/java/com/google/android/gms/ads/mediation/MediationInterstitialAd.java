// Stand-in for the Google Mobile Ads SDK's mediation type of the same name.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
