/*
 * Turns VideoAdLoader callbacks into Starter listener calls and logs each one first. The bid-lift
 * Starter classes build their loaders with forward's result and supply their ids, the log-event
 * provider and the recorder. Each callback records an event named after it with the ad space's
 * ids, then calls the matching listener method. The loader's onLoaded becomes the listener's
 * onLoad.
 */
package jp.lorlevik.fluctsdk;

import jp.lorlevik.fluctsdk.internal.obfuscated.VideoAdLoader;
import jp.lorlevik.fluctsdk.shared.QueryKey;
import jp.lorlevik.fluctsdk.shared.logevent.LogEvent;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;

/**
 * The listener of the bid-lift Starter videos (BidLiftVideoInterstitialStarter,
 * BidLiftRewardedVideoStarter).
 */
public class BidLiftFullscreenVideoStarter {
    /**
     * Unlike the Optimizer listener, the load event here is named onLoad.
     */
    public interface Listener {
        void onLoad();

        void onFailedToLoad(String reason, LorlevikErrorCode errorCode);

        void onStarted();

        void onClosed();

        void onShouldReward();

        void onFailedToPlay(String reason, LorlevikErrorCode errorCode);

        void onOpened();

        void onClicked();
    }

    /**
     * The loader's events as the listener hears them, each recorded first as a log event named
     * after it, with the ad space's ids and, for a failure, the error code; a failure's reason is
     * its error label.
     */
    static VideoAdLoader.Listener forward(final Listener listener, final String groupId, final String unitId,
                                          final LogEventDataProvider logEventDataProvider,
                                          final LogEventRecorder logEventRecorder) {
        // The captured ids are the ones every recorded event carries, so the caller must pass the
        // same ids it gives the loader.
        return new VideoAdLoader.Listener() {
            // Builds one event per call: the event name, the group id and unit id under their
            // QueryKey keys, and "code" only when an error code is given. For example,
            // failedToLoad with NETWORK_ERROR adds code 2, and loaded adds no code. The finished
            // event then goes to the recorder.
            private void record(String event, LorlevikErrorCode errorCode) {
                LogEvent logEvent = logEventDataProvider.newEvent(event)
                        .put(QueryKey.GROUP_ID.getKey(), groupId)
                        .put(QueryKey.UNIT_ID.getKey(), unitId);
                if (errorCode != null) {
                    logEvent.put("code", errorCode.getCode());
                }
                logEventRecorder.addEvent(logEvent);
            }

            @Override
            public void onLoaded() {
                // The event is recorded before the listener is called, so it is logged even if the
                // listener throws.
                record("loaded", null);
                listener.onLoad();
            }

            @Override
            public void onFailedToLoad(LorlevikErrorCode errorCode) {
                // The error code is both recorded under "code" and passed to the listener, whose
                // reason is the code's label, e.g. "network error".
                record("failedToLoad", errorCode);
                listener.onFailedToLoad(errorCode.label, errorCode);
            }

            @Override
            public void onOpened() {
                record("opened", null);
                listener.onOpened();
            }

            @Override
            public void onStarted() {
                record("started", null);
                listener.onStarted();
            }

            @Override
            public void onShouldReward() {
                record("shouldReward", null);
                listener.onShouldReward();
            }

            @Override
            public void onClicked() {
                record("clicked", null);
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                record("closed", null);
                listener.onClosed();
            }

            @Override
            public void onFailedToPlay(LorlevikErrorCode errorCode) {
                // Play failures are logged like load failures, with the code number, e.g. 7 for
                // ILLEGAL_STATE.
                record("failedToPlay", errorCode);
                listener.onFailedToPlay(errorCode.label, errorCode);
            }
        };
    }
}
