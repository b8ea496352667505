// Stand-in for the Google Mobile Ads SDK's banner ad configuration, with the requested size.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    private final AdSize adSize;

    public MediationBannerAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras,
            boolean isTestRequest, int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment,
            String maxAdContentRating, AdSize adSize) {
        super(context, serverParameters, mediationExtras, isTestRequest, taggedForChildDirectedTreatment,
                taggedForUnderAgeTreatment, maxAdContentRating);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
