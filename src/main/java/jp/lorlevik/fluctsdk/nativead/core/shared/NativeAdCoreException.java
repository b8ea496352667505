/*
 * Carries a Reason and an optional detail for a failed native ad load. The exception message is
 * built from both, and each value can also be read separately.
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

/**
 * Why a native ad could not be loaded, with a detail for the log.
 */
public class NativeAdCoreException extends Exception {

    public enum Reason {
        NO_ADS_FOR_CHILD_USERS,
        AD_ID_UNAVAILABLE,
        NETWORK_ERROR,
        HTTP_NON_SUCCESS,
        RESPONSE_EMPTY,
        RESPONSE_MALFORMED,
        RESPONSE_INVALID,
        ASSET_DOWNLOAD_FAILURE,
        BITMAP_DECODE_FAILURE,
        UNEXPECTED
    }

    private final Reason reason;
    private final String detail;

    public NativeAdCoreException(final Reason reason, final String detail) {
        this(reason, detail, null);
    }

    public NativeAdCoreException(final Reason reason, final String detail, final Throwable cause) {
        // The message joins the reason and the detail, for example "HTTP_NON_SUCCESS: status 500";
        // a null detail leaves just "RESPONSE_EMPTY".
        super(reason + (detail == null ? "" : ": " + detail), cause);
        this.reason = reason;
        this.detail = detail;
    }

    public Reason getReason() {
        return reason;
    }

    public String getDetail() {
        return detail;
    }
}
