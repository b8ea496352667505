/*
 * Holds the outcome for one verification: an error reason plus tracking URLs for a verification
 * that will not run, or a script resource plus the same URLs for one that will. The
 * package-private constructor is the only way to build one, and VerificationParser uses it.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import com.iab.omid.library.fluctjp.adsession.VerificationScriptResource;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;

/**
 * One verification of an ad: either a script OMSDK runs, or, when the script cannot be run, only
 * its verificationNotExecuted URLs with the reason.
 */
public class VerificationEntry {
    private final AdVerificationErrorReason errorReason;
    private final VerificationScriptResource scriptResource;
    /**
     * Stored as given. Script entries carry these URLs too, not only tracking-only entries.
     */
    private final List<String> trackingEvents;

    VerificationEntry(AdVerificationErrorReason errorReason, VerificationScriptResource scriptResource,
                      List<String> trackingEvents) {
        this.errorReason = errorReason;
        this.scriptResource = scriptResource;
        this.trackingEvents = trackingEvents;
    }

    /**
     * The error reason alone decides the kind of entry: non-null means tracking-only, whatever
     * scriptResource holds.
     */
    public boolean isTrackingOnly() {
        return errorReason != null;
    }

    /**
     * Why the script is not run; null for a script entry.
     */
    public AdVerificationErrorReason getErrorReason() {
        return errorReason;
    }

    /**
     * Null for a tracking-only entry.
     */
    public VerificationScriptResource getScriptResource() {
        return scriptResource;
    }

    /**
     * The verificationNotExecuted URLs.
     */
    public List<String> getTrackingEvents() {
        return trackingEvents;
    }
}
