// Stand-in for the OM SDK's media events of a session (see AdSession).
package com.iab.omid.library.fluctjp.adsession.media;

import com.iab.omid.library.fluctjp.adsession.AdSession;

public class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents(session);
    }

    /**
     * Any duration and volume are recorded here, while the OM SDK throws IllegalArgumentException
     * for a duration not above zero or a volume outside 0 to 1.
     */
    public void start(float duration, float mediaPlayerVolume) {
        event("start(" + duration + ", " + mediaPlayerVolume + ")");
    }

    public void firstQuartile() {
        event("firstQuartile");
    }

    public void midpoint() {
        event("midpoint");
    }

    public void thirdQuartile() {
        event("thirdQuartile");
    }

    public void complete() {
        event("complete");
    }

    public void pause() {
        event("pause");
    }

    public void resume() {
        event("resume");
    }

    public void skipped() {
        event("skipped");
    }

    public void volumeChange(float mediaPlayerVolume) {
        event("volumeChange(" + mediaPlayerVolume + ")");
    }

    public void playerStateChange(PlayerState playerState) {
        event("playerStateChange(" + playerState + ")");
    }

    public void adUserInteraction(InteractionType interactionType) {
        event("adUserInteraction(" + interactionType + ")");
    }

    private void event(String event) {
        session.event(event);
    }
}
