// Stand-in for the LINE mediation adapter (not served here); only its class is named, as the key
// of its extras in an ad request.
package com.google.ads.mediation.line;

/**
 * This stub extends nothing, whereas the real LINE adapter is a mediation adapter class.
 */
public class LineMediationAdapter {
}
