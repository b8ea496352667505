// Stand-in for the Google Mobile Ads SDK's mediation type of the same name.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** The SDK's side of a load: an adapter reports the loaded ad, and gets the callback for its events. */
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
