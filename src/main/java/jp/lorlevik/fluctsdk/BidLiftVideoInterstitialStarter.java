/*
 * Serves the interstitial video of a bid-lift ad space through one VideoAdLoader, built with the
 * flag set to false. Its listener, made by BidLiftFullscreenVideoStarter.forward, logs each event
 * before the Starter listener hears it. Targeting is fixed at construction and reused by every
 * load.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import jp.lorlevik.fluctsdk.internal.obfuscated.VideoAdLoader;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * The interstitial video of a bid-lift ad space through the Starter: the bid-lift key goes with
 * the ad request, and each event is recorded as a log event.
 */
public class BidLiftVideoInterstitialStarter {
    private final VideoAdLoader loader;
    /**
     * Fixed for the life of the object, so every load sends the same targeting.
     */
    private final LorlevikAdRequestTargeting targeting;

    /**
     * The settings hold nothing to apply.
     */
    public BidLiftVideoInterstitialStarter(String groupId, String unitId, String bidLiftKey,
                                           BidLiftFullscreenVideoStarter.Listener listener,
                                           LorlevikVideoInterstitialSettings settings, LorlevikAdRequestTargeting targeting,
                                           LogEventDataProvider logEventDataProvider, LogEventRecorder logEventRecorder) {
        this.targeting = targeting;
        // The same ids go to the loader and to the logging listener, so the logged events name the
        // ad space being requested.
        loader = new VideoAdLoader(groupId, unitId, bidLiftKey, false,
                BidLiftFullscreenVideoStarter.forward(listener, groupId, unitId, logEventDataProvider, logEventRecorder));
    }

    public void load(Activity activity) {
        loader.load(activity, targeting);
    }

    /**
     * Before an ad is loaded, or once it was shown, the listener gets onFailedToPlay(ILLEGAL_STATE).
     */
    public void show(Context context) {
        loader.show(context);
    }
}
