// Stand-in for the Adjust SDK (not served here; it needs Adjust's server and an init that this code
// never makes). It records the events and ad revenue it is given; a deep link resolves to itself.
package com.adjust.sdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    public static final List<AdjustAdRevenue> trackedAdRevenues = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        trackedAdRevenues.add(adRevenue);
    }

    public static void processAndResolveDeeplink(AdjustDeeplink deeplink, Context context,
            OnDeeplinkResolvedListener listener) {
        // Calls the listener at once on the caller's thread, whereas the SDK answers later after
        // resolving.
        listener.onDeeplinkResolved(deeplink.getUrl().toString());
    }
}
