// Stand-in for the Google Mobile Ads SDK's native ad options: where the app wants the ad choices icon.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;
    private final int adChoicesPlacement;

    /**
     * Takes the placement directly, in place of the SDK's NativeAdOptions.Builder, whose placement
     * defaults to top right.
     */
    public NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }
}
