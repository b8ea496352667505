/*
 * Contract for an OpenMeasurement (OMID) session tied to one video ad. start() opens the session,
 * the notify calls forward playback and ad events, and finishSession() or finishWithLoadError()
 * closes it. SessionState models the lifecycle as Ready, then Started, then Destroyed. Only
 * StartedState carries the OMID session and event objects that the event calls need. Error
 * listeners receive the current state's name when a call arrives out of order.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import com.iab.omid.library.fluctjp.adsession.AdEvents;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.fluctjp.adsession.media.MediaEvents;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.models.VastTime;

/**
 * OpenMeasurement SDKのセッション処理を担うクラスのinterface。
 * 開始済みでない状態でnotify*系メソッドが呼ばれた場合はエラーとして報告される。
 */
public interface OmsdkSession {
    /**
     * プレイヤーの再生開始を通知する
     */
    void notifyStarted(float initialVolume);

    /**
     * 再生再開を通知する
     */
    void notifyResume();

    /**
     * 一時停止を通知する
     */
    void notifyPause();

    /**
     * 再生完了を通知する
     */
    void notifyComplete();

    /**
     * インプレッションを通知する
     */
    void notifyImpressionOccurred();

    /**
     * スキップを通知する
     */
    void notifySkipped();

    /**
     * 25%時点のイベントを通知
     */
    void notifyFirstQuartile();

    /**
     * 50%時点のイベントを通知
     */
    void notifyMidpoint();

    /**
     * 75%時点のイベントを通知
     */
    void notifyThirdQuartile();

    /**
     * セッションを終了する
     */
    void finishSession();

    /**
     * ミュート解除を通知する
     */
    void notifyUnmute();

    /**
     * ミュートを通知する
     */
    void notifyMute();

    /**
     * フルスクリーンへの移行を通知する
     */
    void notifyEnterFullscreen();

    /**
     * フルスクリーンの解除を通知する
     */
    void notifyExitFullscreen();

    /**
     * clickthroughイベントを通知
     */
    void notifyClickthrough();

    /**
     * Adがloadされたことを通知。
     *
     * @param isSkippable trueならskipoffsetを使ったスキップ可能な動画、falseならスキップ不可の動画として通知する
     */
    void notifyLoaded(boolean isSkippable);

    /**
     * ERROR_DURING_RESOURCE_LOADのトラッキングを送信してセッションを終了する
     */
    void finishWithLoadError();

    /**
     * 対象のviewをFriendlyObstructionとして登録する
     */
    void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose);

    /**
     * OMSDKに対象のviewがAdViewであると通知する
     */
    void registerAdView(View adView);

    /**
     * 状態に合わない呼び出しがあった場合のエラーを受け取るリスナーを登録する
     */
    void addErrorListener(ErrorListener listener);

    /**
     * Counterpart of addErrorListener; in OmsdkSessionImpl, removing a listener that was never
     * added has no effect.
     */
    void removeErrorListener(ErrorListener listener);

    /**
     * Sends an OMID error of the given type to the active session; the ErrorContainer overload
     * first turns the container's code and message into one text.
     */
    void reportError(ErrorType type, String message);
    void reportError(ErrorType errorType, ErrorContainer errorContainer);

    /**
     * Creates and starts the OMID session; it must precede every notify call and can succeed only
     * once.
     */
    void start();

    /**
     * Receives the state name, for example "ReadyToStart" or "Destroyed", when a call does not fit
     * the current state.
     */
    interface ErrorListener {
        void onError(String message);
    }

    /**
     * OMSDKセッションの状態
     */
    abstract class SessionState {
        /**
         * The private constructor limits subclasses to the nested states below, so the set of
         * states is closed.
         */
        private SessionState() {
        }

        /**
         * Initial state
         */
        static class ReadyState extends SessionState {
            @Override
            public String toString() {
                // These toString values become the error messages sent to listeners and to OMID on
                // misuse.
                return "ReadyToStart";
            }
        }

        /**
         * セッション開始後の状態。セッションとイベント送信用オブジェクトを保持する。
         */
        static class StartedState extends SessionState {
            /**
             * All fields are filled once by start(): the OMID session, the tracking entries that
             * finishWithLoadError sends, the event emitters, and the creative's duration and skip
             * offset taken from the VAST data.
             */
            final AdSession adSession;
            final List<String> verificationNotExecutedEvents;
            final AdEvents adEvents;
            final MediaEvents mediaEvents;
            final VastTime duration;
            final VastTime skipOffset;

            StartedState(
                    AdSession adSession,
                    List<String> verificationNotExecutedEvents,
                    AdEvents adEvents,
                    MediaEvents mediaEvents,
                    VastTime duration,
                    VastTime skipOffset
            ) {
                this.adSession = adSession;
                this.verificationNotExecutedEvents = verificationNotExecutedEvents;
                this.adEvents = adEvents;
                this.mediaEvents = mediaEvents;
                this.duration = duration;
                this.skipOffset = skipOffset;
            }

            @Override
            public String toString() {
                return "Started";
            }
        }

        /**
         * セッション終了後の状態
         */
        static class DestroyedState extends SessionState {
            /**
             * Terminal state: in OmsdkSessionImpl, no call moves the session out of it.
             */
            @Override
            public String toString() {
                return "Destroyed";
            }
        }
    }
}
