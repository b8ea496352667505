/*
 * Implements OmsdkSession on top of the OMID SDK for a single VAST video ad. start() moves the
 * state from Ready to Started. It builds the configuration, AdSession, AdEvents and MediaEvents
 * through a SessionFactory and reads the duration and skip offset from the VAST linear creative.
 * Every event method goes through runAction, which runs its lambda only in the Started state and
 * otherwise reports the state name as a GENERIC error and to each listener. finishSession() moves
 * the session to Destroyed in every case, after which each event call is reported as a state
 * error.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import com.iab.omid.library.fluctjp.adsession.AdEvents;
import com.iab.omid.library.fluctjp.adsession.AdSession;
import com.iab.omid.library.fluctjp.adsession.AdSessionConfiguration;
import com.iab.omid.library.fluctjp.adsession.AdSessionContext;
import com.iab.omid.library.fluctjp.adsession.CreativeType;
import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.fluctjp.adsession.ImpressionType;
import com.iab.omid.library.fluctjp.adsession.Owner;
import com.iab.omid.library.fluctjp.adsession.media.InteractionType;
import com.iab.omid.library.fluctjp.adsession.media.MediaEvents;
import com.iab.omid.library.fluctjp.adsession.media.PlayerState;
import com.iab.omid.library.fluctjp.adsession.media.Position;
import com.iab.omid.library.fluctjp.adsession.media.VastProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastTime;

public class OmsdkSessionImpl implements OmsdkSession {
    /**
     * Current lifecycle state; start() and finishSession() replace the object rather than changing
     * it.
     */
    SessionState state = new SessionState.ReadyState();

    private final VastAd vastAd;
    /**
     * Used for every OMID object creation; the four-argument constructor supplies a factory that
     * calls the static OMID creators directly.
     */
    private final SessionFactory factory;
    private final LorlevikOpenMeasurement.NativeAdSession nativeSession;
    /**
     * Kept in insertion order; reportStateError notifies each entry, so a listener added twice is
     * notified twice.
     */
    private final List<ErrorListener> errorListeners = new ArrayList<>();
    private final LogWriter logWriter;
    private final AdEventTracker eventTracker;

    OmsdkSessionImpl(
            VastAd vastAd,
            LorlevikOpenMeasurement.NativeAdSession nativeSession,
            LogWriter logWriter,
            AdEventTracker eventTracker
    ) {
        // Default factory in which each method delegates to the matching static OMID creator; the
        // skippable variant first converts the VAST skip offset with toOmsdkSeconds().
        this(vastAd, nativeSession, logWriter, eventTracker, new SessionFactory() {
            @Override
            public AdSessionConfiguration createConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
                return AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, impressionOwner, videoEventsOwner, isolateVerificationScripts);
            }

            @Override
            public MediaEvents createMediaEvents(AdSession adSession) {
                return MediaEvents.createMediaEvents(adSession);
            }

            @Override
            public AdSession createSession(AdSessionConfiguration configuration, AdSessionContext context) {
                return AdSession.createAdSession(configuration, context);
            }

            @Override
            public AdEvents createAdEvents(AdSession adSession) {
                return AdEvents.createAdEvents(adSession);
            }

            @Override
            public VastProperties createSkippableProperties(VastTime skipOffset, boolean isAutoPlay, Position position) {
                return VastProperties.createVastPropertiesForSkippableMedia(skipOffset.toOmsdkSeconds(), isAutoPlay, position);
            }

            @Override
            public VastProperties createNonSkippableProperties(boolean isAutoPlay, Position position) {
                return VastProperties.createVastPropertiesForNonSkippableMedia(isAutoPlay, position);
            }
        });
    }

    /**
     * Takes the SessionFactory explicitly so that OMID object creation can be replaced; beyond
     * storing references it does no work, and nothing is created until start().
     */
    OmsdkSessionImpl(
            VastAd vastAd,
            LorlevikOpenMeasurement.NativeAdSession nativeSession,
            LogWriter logWriter,
            AdEventTracker eventTracker,
            SessionFactory factory
    ) {
        this.vastAd = vastAd;
        this.nativeSession = nativeSession;
        this.logWriter = logWriter;
        this.eventTracker = eventTracker;
        this.factory = factory;
    }

    @Override
    public void removeErrorListener(ErrorListener listener) {
        // ArrayList.remove drops only the first equal entry, so a listener added twice stays
        // registered once.
        errorListeners.remove(listener);
    }

    /**
     * Takes the native session's list at start time and stores it in the state, where
     * finishWithLoadError reads it.
     */
    private static SessionState.StartedState createStartedState(
            AdSession session,
            LorlevikOpenMeasurement.NativeAdSession nativeSession,
            AdEvents adEvents,
            MediaEvents mediaEvents,
            VastTime duration,
            VastTime skipOffset
    ) {
        return new SessionState.StartedState(
                session,
                nativeSession.getVerificationNotExecutedEvents(),
                adEvents,
                mediaEvents,
                duration,
                skipOffset
        );
    }

    @Override
    public void finishWithLoadError() {
        logWriter.debug("VideoOmsdkSession", "Finish w/ ERROR_DURING_RESOURCE_LOAD.");

        // Macro payload made of the basic entries plus the ERROR_DURING_RESOURCE_LOAD verification
        // reason.
        final MacroKeyValue payload = new MacroKeyValue();
        MacroKeyValue.mergeBasic(payload);
        MacroKeyValue.mergeAdVerification(payload, AdVerificationErrorReason.ERROR_DURING_RESOURCE_LOAD);

        // If the session is not Started, nothing is sent and the session is not finished; only a
        // state error is reported. When it is Started, the tracking entries go out first and
        // finishSession then moves the state to Destroyed.
        runAction(state -> {
            eventTracker.sendTrackingEvents(state.verificationNotExecutedEvents, payload);
            finishSession();
        });
    }

    @Override
    public void notifyLoaded(boolean isSkippable) {
        runAction(state -> {
            // Skippable ads pass the VAST skip offset; both variants mark the ad as auto-play in a
            // standalone position.
            final VastProperties properties = isSkippable
                    ? factory.createSkippableProperties(state.skipOffset, true, Position.STANDALONE)
                    : factory.createNonSkippableProperties(true, Position.STANDALONE);

            // This nested runAction checks the state again, which the outer call has just found to
            // be Started.
            notifyLoadedWithProperties(properties);
        });
    }

    private void notifyLoadedWithProperties(VastProperties properties) {
        logWriter.debug("VideoOmsdkSession", "notifyLoaded");

        runAction(state -> state.adEvents.loaded(properties));
    }

    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose friendlyObstructionPurpose) {
        // No detailed reason string is given to OMID for the obstruction.
        runAction(state -> state.adSession.addFriendlyObstruction(view, friendlyObstructionPurpose, null));
    }

    @Override
    public void registerAdView(View adView) {
        runAction(state -> state.adSession.registerAdView(adView));
    }

    @Override
    public void notifyStarted(float initialVolume) {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerStarted");

        // Duration is converted from VAST time to OMID seconds; initialVolume is passed through
        // unchanged.
        runAction(state -> state.mediaEvents.start(state.duration.toOmsdkSeconds(), initialVolume));
    }

    @Override
    public void notifyResume() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerResumeByUserInteraction");

        runAction(state -> state.mediaEvents.resume());
    }

    @Override
    public void notifyPause() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerPauseByUserInteraction");

        runAction(state -> state.mediaEvents.pause());
    }

    @Override
    public void notifyComplete() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerComplete");

        runAction(state -> state.mediaEvents.complete());
    }

    @Override
    public void notifyImpressionOccurred() {
        logWriter.debug("VideoOmsdkSession", "notifyImpressionOccurred");

        // The impression is counted under the BEGIN_TO_RENDER impression type that start()
        // configured.
        runAction(state -> state.adEvents.impressionOccurred());
    }

    @Override
    public void notifySkipped() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerSkipped");

        runAction(state -> state.mediaEvents.skipped());
    }

    @Override
    public void notifyFirstQuartile() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerFirstQuartile");

        runAction(state -> state.mediaEvents.firstQuartile());
    }

    @Override
    public void notifyMidpoint() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerMidpoint");

        runAction(state -> state.mediaEvents.midpoint());
    }

    @Override
    public void notifyThirdQuartile() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerThirdQuartile");

        runAction(state -> state.mediaEvents.thirdQuartile());
    }

    @Override
    public void finishSession() {
        // The finally block ensures the Destroyed state even if AdSession.finish() throws. Calling
        // this again, or before start(), only logs and leaves the session Destroyed, and a later
        // start() is then rejected.
        try {
            if (state instanceof SessionState.StartedState) {
                logWriter.debug("VideoOmsdkSession", "Finishing session...");

                ((SessionState.StartedState) state).adSession.finish();
            } else {
                logWriter.debug("VideoOmsdkSession", "Session already finished.");
            }
        } finally {
            state = new SessionState.DestroyedState();
        }
    }

    @Override
    public void notifyUnmute() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerUnmute");

        // Unmute reports volume 1.0 and mute reports 0.0; no other volume level is sent through
        // these two calls.
        runAction(state -> state.mediaEvents.volumeChange(1.0f));
    }

    @Override
    public void notifyMute() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerMute");

        runAction(state -> state.mediaEvents.volumeChange(0.0f));
    }

    @Override
    public void notifyEnterFullscreen() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerEnterFullscreen");

        runAction(state -> {
            state.mediaEvents.playerStateChange(PlayerState.EXPANDED);
            state.mediaEvents.playerStateChange(PlayerState.FULLSCREEN);
        });
    }

    @Override
    public void notifyExitFullscreen() {
        logWriter.debug("VideoOmsdkSession", "notifyPlayerExitFullscreen");

        runAction(state -> {
            state.mediaEvents.playerStateChange(PlayerState.NORMAL);
            state.mediaEvents.playerStateChange(PlayerState.COLLAPSED);
        });
    }

    @Override
    public void notifyClickthrough() {
        logWriter.debug("VideoOmsdkSession", "notifyClickthroughInteraction");

        runAction(state -> state.mediaEvents.adUserInteraction(InteractionType.CLICK));
    }

    @Override
    public void start() {
        // Only a Ready session can start; a second start(), or a start after finishSession(), is
        // reported as a state error instead.
        if (!(state instanceof SessionState.ReadyState)) {
            reportStateError();
            return;
        }

        // Video creative, impression counted when rendering begins, impression and media events
        // both owned by native code, and verification scripts not isolated.
        AdSessionConfiguration configuration = factory.createConfiguration(
                CreativeType.VIDEO,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NATIVE,
                false);
        AdSession session = factory.createSession(configuration, nativeSession.getAdSessionContext());
        AdEvents adEvents = factory.createAdEvents(session);
        MediaEvents mediaEvents = factory.createMediaEvents(session);

        // Requires vastAd.creative.linear to be present; its duration feeds notifyStarted and its
        // skip offset feeds notifyLoaded(true).
        final VastTime duration = vastAd.creative.linear.duration;
        final VastTime skipoffset = vastAd.creative.linear.skipoffset;
        state = createStartedState(session, nativeSession, adEvents, mediaEvents, duration, skipoffset);

        session.start();
    }

    @Override
    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void reportError(ErrorType errorType, String message) {
        logWriter.debug("VideoOmsdkSession", "Error raised.");

        // Only a Started session has an AdSession to report to; in Ready or Destroyed the error is
        // only logged, at error level.
        AdSession s = state instanceof SessionState.StartedState
                ? ((SessionState.StartedState) state).adSession
                : null;

        if (s != null) {
            // Sends the error into the OMID session and also logs the type and message at warn
            // level.
            s.error(errorType, message);
            logWriter.warn("VideoOmsdkSession", String.format(Locale.ROOT, "%s: %s", errorType.toString(), message));
        } else {
            logWriter.error("VideoOmsdkSession", String.format(Locale.ROOT, "[AdSession not defined] %s: %s", errorType.toString(), message));
        }
    }

    @Override
    public void reportError(ErrorType errorType, ErrorContainer errorContainer) {
        // Formats the text as "code: message", so an error code value of 1 with the message "x"
        // becomes "1: x".
        reportError(errorType, String.format(Locale.ROOT, "%d: %s", errorContainer.errorCode.value, errorContainer.message));
    }

    /**
     * Central guard for event calls: the action receives the state already cast, and when the
     * session is not Started nothing reaches OMID.
     */
    private void runAction(StateAction action) {
        if (state instanceof SessionState.StartedState) {
            action.apply((SessionState.StartedState) state);
        } else {
            reportStateError();
        }
    }

    private void reportStateError() {
        // When reached from start() on a Started session, this message also goes to OMID; in the
        // Ready and Destroyed states it is only logged.
        reportError(ErrorType.GENERIC, state.toString());

        // Every registered listener receives the same state name, in registration order.
        for (int i = 0; i < errorListeners.size(); i++) {
            errorListeners.get(i).onError(state.toString());
        }
    }

    /**
     * Lets each event method pass a lambda that receives the state already cast to StartedState.
     */
    private interface StateAction {
        void apply(SessionState.StartedState state);
    }

    /**
     * Abstraction over OMID's static creators; start() and notifyLoaded create OMID objects only
     * through it.
     */
    interface SessionFactory {
        AdSessionConfiguration createConfiguration(
                CreativeType creativeType,
                ImpressionType impressionType,
                Owner impressionOwner,
                Owner mediaEventsOwner,
                boolean isolateVerificationScripts
        );

        MediaEvents createMediaEvents(AdSession adSession);
        AdSession createSession(AdSessionConfiguration configuration, AdSessionContext context);
        AdEvents createAdEvents(AdSession adSession);
        VastProperties createSkippableProperties(VastTime skipOffset, boolean isAutoPlay, Position position);
        VastProperties createNonSkippableProperties(boolean isAutoPlay, Position position);
    }
}
