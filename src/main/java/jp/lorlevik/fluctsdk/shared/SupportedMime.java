/*
 * Joins the supported video MIME types into one request parameter value.
 */
package jp.lorlevik.fluctsdk.shared;

import android.text.TextUtils;

/**
 * The video formats the SDK's player can play, sent as the "mimes" request parameter.
 */
public class SupportedMime {
    private static final String[] VIDEO_MIME_TYPES = {"video/mp4", "video/3gpp", "video/webm"};

    public static String getDlvParam() {
        // The result is comma separated with no spaces: "video/mp4,video/3gpp,video/webm".
        return TextUtils.join(",", VIDEO_MIME_TYPES);
    }
}
