// Stand-in for the Google Mobile Ads SDK's entry point. Initialization needs no server here; it
// completes at once.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static boolean initialized;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        // The listener runs before initialize returns, whereas the SDK calls it later, after
        // initializing.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
