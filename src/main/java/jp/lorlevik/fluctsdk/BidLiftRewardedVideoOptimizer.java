/*
 * Serves the rewarded video of a bid-lift ad space through one VideoAdLoader, built with the
 * bid-lift key and the flag set to true. Its events reach the Optimizer listener unchanged through
 * forward, and load, isAdLoaded and show all delegate to that loader.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import jp.lorlevik.fluctsdk.internal.obfuscated.VideoAdLoader;

/**
 * The rewarded video of a bid-lift ad space through the Optimizer: the bid-lift key goes with
 * the ad request.
 */
public class BidLiftRewardedVideoOptimizer {
    private final VideoAdLoader loader;

    /**
     * The settings' test mode has no ad request parameter to go to; the activity to load from is given to load.
     */
    public BidLiftRewardedVideoOptimizer(String groupId, String unitId, String bidLiftKey,
                                         BidLiftFullscreenVideoOptimizer.Listener listener,
                                         LorlevikRewardedVideoSettings settings, Activity activity) {
        // true here, where the interstitial classes pass false. Neither the settings nor the
        // activity is stored.
        loader = new VideoAdLoader(groupId, unitId, bidLiftKey, true, BidLiftFullscreenVideoOptimizer.forward(listener));
    }

    /**
     * Targeting is given per load, whereas the Starter fixes it at construction.
     */
    public void load(Activity activity, LorlevikAdRequestTargeting targeting) {
        loader.load(activity, targeting);
    }

    public boolean isAdLoaded() {
        return loader.isAdLoaded();
    }

    /**
     * Before an ad is loaded, or once it was shown, the listener gets onFailedToPlay(ILLEGAL_STATE).
     */
    public void show(Context context) {
        loader.show(context);
    }
}
