/*
 * Implements every OmsdkSession call as an empty method. Code that plays an ad can then call the
 * session the same way, measured or not, with no null checks. FullscreenVideoActivity begins with
 * this session and keeps it when initialization fails. It keeps no state, so the calls may come in
 * any order or repeat, to no effect.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.view.View;

import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

/**
 * The session of an ad that is not measured (the fullscreen OMSDK switch is off, or the ad has no
 * verification): every call does nothing.
 */
public class NoOpOmsdkSession implements OmsdkSession {
    @Override
    public void notifyStarted(float initialVolume) {
    }

    @Override
    public void notifyResume() {
    }

    @Override
    public void notifyPause() {
    }

    @Override
    public void notifyComplete() {
    }

    @Override
    public void notifyImpressionOccurred() {
    }

    @Override
    public void notifySkipped() {
    }

    @Override
    public void notifyFirstQuartile() {
    }

    @Override
    public void notifyMidpoint() {
    }

    @Override
    public void notifyThirdQuartile() {
    }

    @Override
    public void finishSession() {
    }

    @Override
    public void notifyUnmute() {
    }

    @Override
    public void notifyMute() {
    }

    @Override
    public void notifyEnterFullscreen() {
    }

    @Override
    public void notifyExitFullscreen() {
    }

    @Override
    public void notifyClickthrough() {
    }

    @Override
    public void notifyLoaded(boolean isSkippable) {
    }

    @Override
    public void finishWithLoadError() {
    }

    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose) {
    }

    @Override
    public void registerAdView(View adView) {
    }

    /**
     * A listener added here is never called, since this session raises no errors.
     */
    @Override
    public void addErrorListener(ErrorListener listener) {
    }

    @Override
    public void removeErrorListener(ErrorListener listener) {
    }

    @Override
    public void reportError(ErrorType type, String message) {
    }

    /**
     * The error is dropped here; FullscreenVideoActivity still sends the ad's VAST Error URLs
     * itself.
     */
    @Override
    public void reportError(ErrorType errorType, ErrorContainer errorContainer) {
    }

    /**
     * Starts nothing, so the later notify calls have nothing to report to.
     */
    @Override
    public void start() {
    }
}
