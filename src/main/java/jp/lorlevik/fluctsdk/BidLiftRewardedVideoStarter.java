/*
 * Serves the rewarded video of a bid-lift ad space through one VideoAdLoader, built with the key
 * and the flag set to true. Its listener, made by BidLiftFullscreenVideoStarter.forward, logs each
 * event before passing it on. Targeting is fixed at construction and sent with every load.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import jp.lorlevik.fluctsdk.internal.obfuscated.VideoAdLoader;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * The rewarded video of a bid-lift ad space through the Starter: the bid-lift key goes with
 * the ad request, and each event is recorded as a log event.
 */
public class BidLiftRewardedVideoStarter {
    private final VideoAdLoader loader;
    /**
     * Fixed for the life of the object, so every load sends the same targeting.
     */
    private final LorlevikAdRequestTargeting targeting;

    /**
     * The settings' test mode has no ad request parameter to go to.
     */
    public BidLiftRewardedVideoStarter(String groupId, String unitId, String bidLiftKey,
                                       BidLiftFullscreenVideoStarter.Listener listener,
                                       LorlevikRewardedVideoSettings settings, LorlevikAdRequestTargeting targeting,
                                       LogEventDataProvider logEventDataProvider, LogEventRecorder logEventRecorder) {
        this.targeting = targeting;
        // The same group and unit ids go to the loader and to the log events, so the recorded
        // events name the ad space the loader requests. true matches the other rewarded classes.
        loader = new VideoAdLoader(groupId, unitId, bidLiftKey, true,
                BidLiftFullscreenVideoStarter.forward(listener, groupId, unitId, logEventDataProvider, logEventRecorder));
    }

    /**
     * Only the activity varies between loads; the targeting given to the constructor is reused.
     */
    public void load(Activity activity) {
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
