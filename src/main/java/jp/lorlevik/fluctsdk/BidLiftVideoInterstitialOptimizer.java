/*
 * Serves the interstitial video of a bid-lift ad space through one VideoAdLoader, built with the
 * key and the flag set to false. Its events reach the Optimizer listener unchanged through
 * forward, and load and show delegate to that loader.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import jp.lorlevik.fluctsdk.internal.obfuscated.VideoAdLoader;

/**
 * The interstitial video of a bid-lift ad space through the Optimizer: the bid-lift key goes with
 * the ad request.
 */
public class BidLiftVideoInterstitialOptimizer {
    private final VideoAdLoader loader;

    /**
     * The settings hold nothing to apply; the activity to load from is given to load.
     */
    public BidLiftVideoInterstitialOptimizer(String groupId, String unitId, String bidLiftKey,
                                             BidLiftFullscreenVideoOptimizer.Listener listener,
                                             LorlevikVideoInterstitialSettings settings, Activity activity) {
        // false where the rewarded classes pass true. Neither the settings nor the activity is
        // stored.
        loader = new VideoAdLoader(groupId, unitId, bidLiftKey, false, BidLiftFullscreenVideoOptimizer.forward(listener));
    }

    /**
     * Targeting is given per load; the Starter counterpart fixes it at construction.
     */
    public void load(Activity activity, LorlevikAdRequestTargeting targeting) {
        loader.load(activity, targeting);
    }

    /**
     * Before an ad is loaded, or once it was shown, the listener gets onFailedToPlay(ILLEGAL_STATE).
     */
    public void show(Context context) {
        loader.show(context);
    }
}
