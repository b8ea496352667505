// Stand-in for the IAB Open Measurement SDK (partner build "fluctjp"), which is not served here:
// activation only marks the SDK active.
package com.iab.omid.library.fluctjp;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
