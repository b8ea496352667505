// Stand-in for the Google Mobile Ads SDK's ad size (width and height in dp).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as asked, its height 15% of the screen's, within 50 to 90 dp. */
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeightDp = (int) (Math.max(dm.widthPixels, dm.heightPixels) / dm.density);
        return new AdSize(width, Math.max(50, Math.min(90, screenHeightDp * 15 / 100)));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
