/*
 * On each request, builds a LorlevikAdView from the stored ids and bid-lift key, starts its load,
 * and relays the view's events to the listener. onLoaded gives the listener the view held in
 * adView, and the view's onUnloaded is dropped. The listener must be non-null, since every relay
 * calls it without a check.
 */
package jp.lorlevik.fluctsdk;

import android.content.Context;

/**
 * Requests a banner with a bid-lift key: a LorlevikAdView whose ad request carries the key and the
 * targeting. The listener gets the view once its ad has loaded.
 */
public class BidLiftBannerStarter {

    public interface Listener {
        void onLoaded(LorlevikAdView adView);

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onLeftApplication();
    }

    private final String groupId;
    private final String unitId;
    private final String bidLiftKey;
    private final Listener listener;

    /**
     * Replaced on every request and read by onLoaded, so the listener receives the view that the
     * latest request created.
     */
    LorlevikAdView adView;

    public BidLiftBannerStarter(String groupId, String unitId, String bidLiftKey, Listener listener) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.bidLiftKey = bidLiftKey;
        this.listener = listener;
    }

    /**
     * Width and height are in dp. Targeting may be null: the request then carries none.
     */
    public void request(int width, int height, Context context, LorlevikAdRequestTargeting targeting) {
        adView = new LorlevikAdView(context, groupId, unitId, width, height, targeting, bidLiftKey, new LorlevikAdView.Listener() {
            @Override
            public void onLoaded() {
                listener.onLoaded(adView);
            }

            @Override
            public void onFailedToLoad(LorlevikErrorCode errorCode) {
                listener.onFailedToLoad(errorCode);
            }

            @Override
            public void onLeftApplication() {
                listener.onLeftApplication();
            }

            @Override
            public void onUnloaded() {
                // The listener has no such event.
            }
        });
        adView.loadAd();
    }
}
