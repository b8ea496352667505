// Stand-in for the OM SDK's ad events of a session (see AdSession).
package com.iab.omid.library.fluctjp.adsession;

import com.iab.omid.library.fluctjp.adsession.media.VastProperties;

public class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    /**
     * A second AdEvents for the same session is not refused here, unlike the OM SDK.
     */
    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void loaded(VastProperties properties) {
        session.event("loaded(" + properties + ")");
    }

    public void impressionOccurred() {
        session.event("impressionOccurred");
    }
}
