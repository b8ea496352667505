/*
 * Lists ten failure kinds, each with a fixed int code from 1 to 10 and a label. The bid-lift video
 * listeners receive the label as the failure reason.
 */
package jp.lorlevik.fluctsdk;

/**
 * Why an ad failed to load or play. The code is what the mediation adapters report in an AdError;
 * the label is the readable name.
 */
public enum LorlevikErrorCode {
    NO_ADS(1, "no ads"),
    NETWORK_ERROR(2, "network error"),
    CONNECTION_TIMEOUT(3, "connection timeout"),
    BAD_REQUEST(4, "bad request"),
    SERVER_ERROR(5, "server error"),
    LOAD_FAILED(6, "load failed"),
    ILLEGAL_STATE(7, "illegal state"),
    NO_ADS_FOR_CHILD_USERS(8, "no ads for child users"),
    ADVERTISING_ID_UNAVAILABLE(9, "advertising id unavailable"),
    UNKNOWN(10, "unknown");

    /**
     * Set explicitly for each constant rather than taken from the ordinal. NO_ADS has code 1
     * although its ordinal is 0, so reordering the constants leaves the codes unchanged.
     */
    private final int code;
    public final String label;

    LorlevikErrorCode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }
}
