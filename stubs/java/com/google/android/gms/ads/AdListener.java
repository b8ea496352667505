// Stand-in for the Google Mobile Ads SDK's ad listener: the events an ad network reports.
package com.google.android.gms.ads;

/**
 * This listener has no onAdFailedToLoad, which the SDK's listener has, so a failed load has no
 * event here.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
