package jp.lorlevik.fluctsdk.shared.vast;

import android.webkit.URLUtil;

public class Utils {

    private Utils() {
    }

    /**
     * True for an http or https URL, such as a landing page. Null, other schemes and text that is
     * no URL give false.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
