/*
 * Pairs a VAST error code with a message. mergeError reads errorCode.value, so
 * MEDIA_FILE_DISPLAY_ERROR puts "405" into the error-code macro.
 */
package jp.lorlevik.fluctsdk.shared.vast;

/**
 * A VAST error: its code, sent as the [ERRORCODE] macro of the ad's Error URLs, and a message.
 */
public class ErrorContainer {
    /**
     * VAST error codes the player reports.
     */
    public enum VastErrorCode {
        /**
         * The media file was found but could not be played.
         */
        MEDIA_FILE_DISPLAY_ERROR(405);

        public final int value;

        VastErrorCode(int value) {
            this.value = value;
        }
    }

    public final VastErrorCode errorCode;
    /**
     * Not read by mergeError; only the numeric code reaches tracking URLs.
     */
    public final String message;

    public ErrorContainer(VastErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
