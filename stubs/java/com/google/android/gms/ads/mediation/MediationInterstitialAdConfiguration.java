// Stand-in for the Google Mobile Ads SDK's interstitial ad configuration.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationInterstitialAdConfiguration extends MediationAdConfiguration {
    public MediationInterstitialAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras,
            boolean isTestRequest, int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment,
            String maxAdContentRating) {
        super(context, serverParameters, mediationExtras, isTestRequest, taggedForChildDirectedTreatment,
                taggedForUnderAgeTreatment, maxAdContentRating);
    }
}
