/*
 * Pairs each reason with the number that mergeAdVerification writes as text, so
 * ERROR_DURING_RESOURCE_LOAD fills the reason macro with "3".
 */
package jp.lorlevik.fluctsdk.shared.omsdk;

/**
 * Why a verification script was not run, sent as the VAST [REASON] macro of its
 * verificationNotExecuted URLs.
 */
public enum AdVerificationErrorReason {
    /**
     * The script URL is not an http or https URL.
     */
    VERIFICATION_RESOURCE_REJECTED(1),
    /**
     * The verification names no OMID JavaScript resource.
     */
    VERIFICATION_NOT_SUPPORTED(2),
    ERROR_DURING_RESOURCE_LOAD(3);

    public final int value;

    AdVerificationErrorReason(int value) {
        this.value = value;
    }
}
