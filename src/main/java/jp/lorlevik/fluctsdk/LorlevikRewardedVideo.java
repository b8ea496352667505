/*
 * Keeps one instance per ad space in a static map keyed "groupId,unitId". Each instance wraps a
 * VideoAdLoader built with no bid-lift key and the flag set to true, and relays its events, tagged
 * with the ids, to the listener field. Each getInstance call stores the activity's application
 * context, which loadAd and show then use. setListener must come before any event, because the
 * relays call the listener without a null check.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.internal.obfuscated.VideoAdLoader;

/**
 * The rewarded video of one ad space: one instance per group id and unit id. The listener,
 * set before loadAd, hears every event with the ad space's ids.
 */
public class LorlevikRewardedVideo {
    /**
     * Entries are only ever added, so an instance lives as long as the class. The key joins the
     * ids with a comma, e.g. ids "a" and "b" give "a,b".
     */
    private static final Map<String, LorlevikRewardedVideo> INSTANCES = new HashMap<>();

    public interface Listener {
        void onLoaded(String groupId, String unitId);

        void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onOpened(String groupId, String unitId);

        void onStarted(String groupId, String unitId);

        /**
         * The video has played to its end: the user earns the reward.
         */
        void onShouldReward(String groupId, String unitId);

        void onClosed(String groupId, String unitId);

        void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode);
    }

    private final VideoAdLoader loader;
    private Context context;
    private Listener listener;

    private LorlevikRewardedVideo(final String groupId, final String unitId) {
        // No bid-lift key is sent, and true is the same flag value the rewarded bid-lift classes
        // pass.
        loader = new VideoAdLoader(groupId, unitId, null, true, new VideoAdLoader.Listener() {
            @Override
            public void onLoaded() {
                listener.onLoaded(groupId, unitId);
            }

            @Override
            public void onFailedToLoad(LorlevikErrorCode errorCode) {
                listener.onFailedToLoad(groupId, unitId, errorCode);
            }

            @Override
            public void onOpened() {
                listener.onOpened(groupId, unitId);
            }

            @Override
            public void onStarted() {
                listener.onStarted(groupId, unitId);
            }

            @Override
            public void onShouldReward() {
                listener.onShouldReward(groupId, unitId);
            }

            // Clicks are dropped because this Listener has no click event.
            @Override
            public void onClicked() {
            }

            @Override
            public void onClosed() {
                listener.onClosed(groupId, unitId);
            }

            @Override
            public void onFailedToPlay(LorlevikErrorCode errorCode) {
                listener.onFailedToPlay(groupId, unitId, errorCode);
            }
        });
    }

    /**
     * The instance keeps the activity's application context, which the ad is loaded and shown
     * from. The settings' test mode has no ad request parameter to go to.
     */
    public static synchronized LorlevikRewardedVideo getInstance(String groupId, String unitId, Activity activity,
                                                                 LorlevikRewardedVideoSettings settings) {
        // The method is synchronized on the class, so two threads asking for the same ids get one
        // instance.
        LorlevikRewardedVideo instance = INSTANCES.get(groupId + "," + unitId);
        if (instance == null) {
            instance = new LorlevikRewardedVideo(groupId, unitId);
            INSTANCES.put(groupId + "," + unitId, instance);
        }
        // Overwritten on every call, including for an existing instance, so the latest activity's
        // application context is the one used. The activity itself is not kept.
        instance.context = activity.getApplicationContext();
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd(LorlevikAdRequestTargeting targeting) {
        // Loads with the stored context, which getInstance must already have set.
        loader.load(context, targeting);
    }

    public boolean isAdLoaded() {
        return loader.isAdLoaded();
    }

    /**
     * Before an ad is loaded, or once it was shown, the listener gets onFailedToPlay(ILLEGAL_STATE).
     */
    public void show() {
        // Shows from the same stored context that loaded the ad.
        loader.show(context);
    }
}
