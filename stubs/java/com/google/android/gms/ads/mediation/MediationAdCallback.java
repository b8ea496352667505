// Stand-in for the Google Mobile Ads SDK's mediation type of the same name.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** The events an adapter reports about a shown ad. */
public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError adError);
}
