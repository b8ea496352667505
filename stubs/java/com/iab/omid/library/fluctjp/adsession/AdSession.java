// Stand-in for the OM SDK's ad session: it records, in order, what the SDK is told about the ad
// and refuses ad and media events before start or after finish, as the OM SDK does.
package com.iab.omid.library.fluctjp.adsession;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class AdSession {
    /** Every session created, oldest first. */
    public static final List<AdSession> created = new ArrayList<>();

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final List<String> events = new ArrayList<>();
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /**
     * Unlike the OM SDK, which throws until Omid.activate has run, this stub creates sessions
     * before activation and keeps every one in created.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        AdSession session = new AdSession(configuration, context);
        created.add(session);
        return session;
    }

    public void start() {
        if (!started && !finished) {
            started = true;
            events.add("start");
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            events.add("finish");
        }
    }

    public void registerAdView(View adView) {
        if (!finished) {
            events.add("registerAdView");
        }
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished) {
            events.add("addFriendlyObstruction(" + purpose + ")");
        }
    }

    public void error(ErrorType errorType, String message) {
        if (!finished) {
            events.add("error(" + errorType + ", " + message + ")");
        }
    }

    /** Records an ad or media event (AdEvents, MediaEvents); refused unless the session is running. */
    public void event(String event) {
        if (!started) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        events.add(event);
    }
}
