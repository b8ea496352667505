/*
 * Holds macro values in a map that three static merge methods fill, each under a fixed key;
 * replace then writes them into a URL. Merging the same key again keeps the last value, so calling
 * mergeBasic again gives a fresh TIMESTAMP and CACHEBUSTING before another send.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;

/**
 * The values of the VAST macros in tracking URLs: "[TIMESTAMP]" in a URL is replaced by the
 * URL-encoded value of TIMESTAMP. A macro without a value stays as it is.
 */
public class MacroKeyValue {
    private static final Random RANDOM = new Random();

    private final Map<String, String> values = new HashMap<>();

    /**
     * TIMESTAMP (ISO 8601 with milliseconds and offset) and CACHEBUSTING (8 random digits), new on
     * every call.
     */
    public static void mergeBasic(MacroKeyValue macros) {
        macros.values.put("TIMESTAMP", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new Date()));
        // nextInt(100000000) gives 0 to 99999999, and %08d pads the result to eight digits, e.g.
        // 4521 becomes "00004521".
        macros.values.put("CACHEBUSTING", String.format(Locale.ROOT, "%08d", RANDOM.nextInt(100000000)));
    }

    /**
     * REASON: why a verification script was not run, e.g. 3 for ERROR_DURING_RESOURCE_LOAD.
     */
    public static void mergeAdVerification(MacroKeyValue macros, AdVerificationErrorReason reason) {
        macros.values.put("REASON", String.valueOf(reason.value));
    }

    /**
     * ERRORCODE: the VAST error code, e.g. 405.
     */
    public static void mergeError(MacroKeyValue macros, ErrorContainer error) {
        macros.values.put("ERRORCODE", String.valueOf(error.errorCode.value));
    }

    public String replace(String url) {
        String replaced = url;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Every occurrence of a bracketed key is replaced by its value, percent-encoded with
            // Uri.encode. A bracketed name with no entry stays untouched, because only known keys
            // are searched for.
            replaced = replaced.replace("[" + entry.getKey() + "]", Uri.encode(entry.getValue()));
        }
        return replaced;
    }
}
