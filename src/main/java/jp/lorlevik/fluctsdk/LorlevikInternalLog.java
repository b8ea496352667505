/*
 * Two static writers that do nothing unless DebugSwitch.enabled is on. d formats with
 * String.format only when arguments are given, so a message containing '%' is logged as it is when
 * no arguments follow. dLarge splits a long text into chunks of MAX_ENTRY_LENGTH characters.
 */
package jp.lorlevik.fluctsdk;

import android.util.Log;

import jp.lorlevik.fluctsdk.internal.obfuscated.DebugSwitch;

/**
 * SDK-internal debug log, written only while DebugSwitch.enabled is on.
 */
public class LorlevikInternalLog {
    /**
     * Logcat cuts an entry at about 4000 characters.
     */
    private static final int MAX_ENTRY_LENGTH = 4000;

    public static void d(String tag, String format, Object... args) {
        if (DebugSwitch.enabled) {
            Log.d(tag, args.length == 0 ? format : String.format(format, args));
        }
    }

    /**
     * Writes a long text in several entries so that none is cut. A null text writes nothing.
     */
    public static void dLarge(String tag, String text) {
        if (!DebugSwitch.enabled || text == null) {
            return;
        }
        // Text of 9000 characters produces three entries: 0–3999, 4000–7999 and 8000–8999. Empty
        // text produces none.
        for (int start = 0; start < text.length(); start += MAX_ENTRY_LENGTH) {
            Log.d(tag, text.substring(start, Math.min(text.length(), start + MAX_ENTRY_LENGTH)));
        }
    }
}
