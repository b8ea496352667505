/*
 * Wraps one BidLiftBannerStarter, built from the same ids, key and listener, and passes each
 * request to it with null targeting. Every listener event therefore comes from the starter's
 * LorlevikAdView.
 */
package jp.lorlevik.fluctsdk;

import android.content.Context;

/**
 * Requests a banner with a bid-lift key, as BidLiftBannerStarter does, but without targeting.
 */
public class BidLiftBannerOptimizer {

    /**
     * The same events as BidLiftBannerStarter's.
     */
    public interface Listener extends BidLiftBannerStarter.Listener {
    }

    final BidLiftBannerStarter starter;

    public BidLiftBannerOptimizer(String groupId, String unitId, String bidLiftKey, Listener listener) {
        this.starter = new BidLiftBannerStarter(groupId, unitId, bidLiftKey, listener);
    }

    /**
     * Width and height are in dp.
     */
    public void request(int width, int height, Context context) {
        // Each call makes the starter build and load a new view, which replaces its adView.
        starter.request(width, height, context, null);
    }
}
