/*
 * Turns VideoAdLoader callbacks into calls on the Optimizer listener. The bid-lift Optimizer
 * interstitial and rewarded classes build their loaders with forward's result, so each loader
 * event reaches this listener one to one, with nothing logged or reordered.
 */
package jp.lorlevik.fluctsdk;

import jp.lorlevik.fluctsdk.internal.obfuscated.VideoAdLoader;

/**
 * The listener of the bid-lift Optimizer videos (BidLiftVideoInterstitialOptimizer,
 * BidLiftRewardedVideoOptimizer).
 */
public class BidLiftFullscreenVideoOptimizer {
    /**
     * onClicked is passed on here, while the LorlevikRewardedVideo and LorlevikVideoInterstitial
     * adapters drop clicks.
     */
    public interface Listener {
        void onLoaded();

        void onFailedToLoad(String reason, LorlevikErrorCode errorCode);

        void onStarted();

        void onOpened();

        void onFailedToPlay(String reason, LorlevikErrorCode errorCode);

        void onClicked();

        void onShouldReward();

        void onClosed();
    }

    /**
     * The loader's events as the listener hears them; a failure's reason is its error label.
     */
    static VideoAdLoader.Listener forward(final Listener listener) {
        // Each event is forwarded at once. The two failure events pass the error code twice, as
        // its label for the reason and as the code itself: NO_ADS arrives as ("no ads", NO_ADS),
        // and NETWORK_ERROR as ("network error", NETWORK_ERROR).
        return new VideoAdLoader.Listener() {
            @Override
            public void onLoaded() {
                listener.onLoaded();
            }

            @Override
            public void onFailedToLoad(LorlevikErrorCode errorCode) {
                listener.onFailedToLoad(errorCode.label, errorCode);
            }

            @Override
            public void onOpened() {
                listener.onOpened();
            }

            @Override
            public void onStarted() {
                listener.onStarted();
            }

            @Override
            public void onShouldReward() {
                listener.onShouldReward();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

            @Override
            public void onFailedToPlay(LorlevikErrorCode errorCode) {
                listener.onFailedToPlay(errorCode.label, errorCode);
            }
        };
    }
}
