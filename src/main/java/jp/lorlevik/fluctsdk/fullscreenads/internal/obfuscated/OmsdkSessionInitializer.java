/*
 * Initializes the OMID SDK and hands the caller an OmsdkSession for one VAST ad. start() asks
 * LorlevikOpenMeasurement to initialize if needed, and the outcome comes back through callback
 * into onOmsdkInitialized. On failure that method reports an ErrorResult. On success it creates a
 * native ad session when the fullscreen OMSDK switch is on. The success result holds an
 * OmsdkSessionImpl when that native session exists and a NoOpOmsdkSession otherwise. An
 * OmsdkSessionImpl returned here stays in the Ready state until its own start() is called.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class OmsdkSessionInitializer {
    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * constructor passes it to createOmsdk.
     */
    private final LorlevikOpenMeasurement.Callback callback = new LorlevikOpenMeasurement.Callback() {
        @Override
        public void onInitializeResult(Throwable e) {
            onOmsdkInitialized(e);
        }
    };

    private final VastAd vastAd;
    private final AdEventTracker eventTracker;
    private final LogWriter logWriter;
    private final InitListener listener;
    /**
     * Supplies both the OMID wrapper and the fullscreen switch; it can be replaced through the
     * six-argument constructor.
     */
    private final OmsdkEnvironment environment;

    private final LorlevikOpenMeasurement openMeasurement;

    public OmsdkSessionInitializer(
            Context context,
            VastAd vastAd,
            AdEventTracker eventTracker,
            LogWriter logWriter,
            InitListener listener
    ) {
        // The default environment creates the real LorlevikOpenMeasurement and reads the SDK-wide
        // fullscreen OMSDK switch.
        this(context, vastAd, eventTracker, logWriter, listener, new OmsdkEnvironment() {
            @Override
            public LorlevikOpenMeasurement createOmsdk(
                    Context context,
                    LorlevikOpenMeasurement.Callback callback
            ) {
                return new LorlevikOpenMeasurement(context, callback);
            }

            @Override
            public boolean isFullscreenOmsdkEnabled() {
                return Lorlevik.useFullscreenAdsOmsdk();
            }
        });
    }

    public OmsdkSessionInitializer(
            Context context,
            VastAd vastAd,
            AdEventTracker eventTracker,
            LogWriter logWriter,
            InitListener listener,
            OmsdkEnvironment environment
    ) {
        this.vastAd = vastAd;
        this.eventTracker = eventTracker;
        this.logWriter = logWriter;
        this.listener = listener;
        this.environment = environment;
        // The wrapper is created here with the callback; initializeIfNeeded() is only called from
        // start().
        this.openMeasurement = environment.createOmsdk(context, callback);
    }

    public void start() {
        logWriter.debug("VideoOmsdkSessionInitializer", "Start OMSDK initialize...");
        // The outcome reaches onOmsdkInitialized through callback, and each callback produces one
        // listener call.
        openMeasurement.initializeIfNeeded();
    }

    void onOmsdkInitialized(Throwable e) {
        // A non-null Throwable means initialization failed, and no session object is created in
        // that case.
        if (e != null) {
            logWriter.debug("VideoOmsdkSessionInitializer", "OMSDK initialize failed.");

            listener.onInitializeResult(new InitResult.ErrorResult(e));
            return;
        }

        logWriter.debug("VideoOmsdkSessionInitializer", "OMSDK initialized.");

        // With the switch off, no native session is requested; that case, and a null from
        // createNativeAdSessionContext, both fall back to NoOpOmsdkSession.
        LorlevikOpenMeasurement.NativeAdSession nativeAdSession = environment.isFullscreenOmsdkEnabled()
                ? openMeasurement.createNativeAdSessionContext(vastAd, eventTracker)
                : null;

        listener.onInitializeResult(new InitResult.SuccessResult(
                nativeAdSession != null
                        ? new OmsdkSessionImpl(vastAd, nativeAdSession, logWriter, eventTracker)
                        : new NoOpOmsdkSession()
        ));
    }

    public interface InitListener {
        void onInitializeResult(InitResult result);
    }

    /**
     * OMSDK初期化の結果
     */
    public static abstract class InitResult {
        /**
         * The private constructor keeps the result kinds to the two nested classes below.
         */
        private InitResult() { }

        public static class SuccessResult extends InitResult {
            public final OmsdkSession session;

            public SuccessResult(OmsdkSession session) {
                this.session = session;
            }
        }

        public static class ErrorResult extends InitResult {
            public final Throwable error;

            /**
             * Package-private, so only this package creates error results; callers can still read
             * the error field.
             */
            ErrorResult(Throwable error) {
                this.error = error;
            }
        }
    }

    /**
     * Abstracts SDK construction and the fullscreen switch so that both can be substituted through
     * the six-argument constructor.
     */
    interface OmsdkEnvironment {
        boolean isFullscreenOmsdkEnabled();

        LorlevikOpenMeasurement createOmsdk(
                Context context,
                LorlevikOpenMeasurement.Callback callback
        );
    }
}
