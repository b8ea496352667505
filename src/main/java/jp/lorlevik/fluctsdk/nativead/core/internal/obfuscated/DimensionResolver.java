/*
 * Converts Android dimension resource IDs into whole device pixels through the Context it holds,
 * using the resource system's own rounding to int.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import android.content.Context;

/**
 * resource idから端末ピクセルを取得するユーティリティ
 */
public class DimensionResolver {
    private final Context context;

    public DimensionResolver(Context context) {
        this.context = context;
    }

    public int getDimensionPixels(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }
}
