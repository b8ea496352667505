/*
 * Puts a small surface in front of OmidManager. The constructor hands it the context and the
 * callback, initializeIfNeeded starts it, and createNativeAdSessionContext asks it for a session.
 * The nested classes only hold values: NativeAdSession pairs the OMSDK context with the URLs to
 * report when a script cannot run, and WebViewDisplayAdSession pairs a partner with script text.
 */
package jp.lorlevik.fluctsdk.shared.omsdk;

import android.content.Context;

import com.iab.omid.library.fluctjp.adsession.AdSessionContext;
import com.iab.omid.library.fluctjp.adsession.Partner;

import java.util.List;

import jp.lorlevik.fluctsdk.internal.obfuscated.OmidManager;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * The SDK's entry to Open Measurement; OmidManager does the work.
 */
public class LorlevikOpenMeasurement {
    /**
     * Receives null when OMSDK is ready, otherwise the error that stopped it.
     */
    public interface Callback {
        void onInitializeResult(Throwable error);
    }

    private final OmidManager manager;

    public LorlevikOpenMeasurement(Context context, Callback callback) {
        manager = new OmidManager(context, callback);
    }

    /**
     * Activates OMSDK and loads its script unless that is done; the result goes to the callback.
     */
    public void initializeIfNeeded() {
        manager.initialize();
    }

    /**
     * Null when the ad has no verification; throws IllegalStateException before initialization.
     */
    public NativeAdSession createNativeAdSessionContext(VastAd vastAd, AdEventTracker eventTracker) {
        // A null result is a normal case: the ad is then played without a measured session. The
        // skipped rewarded test shows this, since no AdSession is created there.
        return manager.createNativeAdSession(vastAd, eventTracker);
    }

    /**
     * The context of a native (video) session, and the verificationNotExecuted URLs of its
     * scripts, sent when they fail to load.
     */
    public static class NativeAdSession {
        private final AdSessionContext adSessionContext;
        private final List<String> verificationNotExecutedEvents;

        public NativeAdSession(AdSessionContext adSessionContext, List<String> verificationNotExecutedEvents) {
            // Both values are kept as given. The list is the caller's own object and is not
            // copied, so later changes to it show here.
            this.adSessionContext = adSessionContext;
            this.verificationNotExecutedEvents = verificationNotExecutedEvents;
        }

        public AdSessionContext getAdSessionContext() {
            return adSessionContext;
        }

        public List<String> getVerificationNotExecutedEvents() {
            return verificationNotExecutedEvents;
        }
    }

    /**
     * What a WebView (display) ad session is made of: the partner and the OMSDK script.
     */
    public static class WebViewDisplayAdSession {
        public final Partner partner;
        public final String omidScript;

        public WebViewDisplayAdSession(Partner partner, String omidScript) {
            this.partner = partner;
            this.omidScript = omidScript;
        }
    }
}
