/*
 * Holds the SDK's user-agent string and a fixed debug switch, and passes system info lookups
 * through to SystemInfoProvider. Either init method fills the user agent lazily and at most once.
 * Until then, or when the lookup throws, a fixed SDK string is returned, so callers should run an
 * init method before getUserAgent to get the browser agent.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.lorlevik.fluctsdk.shared.SystemInfoProvider;

public class DebugFlags {

    private DebugFlags() {
    }

    public static boolean isDebug() {
        // Always false, so debug-only branches such as the request logging in SlotParams do not
        // run.
        return false;
    }

    /**
     * Volatile so the unlocked null checks in the init methods see a value written under the lock
     * by another thread.
     */
    private static volatile String userAgent = null;

    public static String getUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        // Returned without being stored, so a later init call can still set the real agent.
        return "LorlevikSDK.9.15.5";
    }

    public static String getApplicationVersion(Context context) {
        return SystemInfoProvider.getApplicationVersion(context);
    }

    public static String getMobileCountryCode(Context context) {
        return SystemInfoProvider.getMobileCountryCode(context);
    }

    public static String getNetworkType(Context context) {
        return SystemInfoProvider.getNetworkType(context);
    }

    public static String getSdkPpid(Context context) {
        return SystemInfoProvider.getSdkPpid(context);
    }

    public static void initUserAgentFromWebView(Context context) {
        if (userAgent == null) {
            synchronized (DebugFlags.class) {
                if (userAgent == null) {
                    try {
                        userAgent = new WebView(context).getSettings().getUserAgentString();
                    } catch (Exception e) {
                        userAgent = "LorlevikSDK.9.15.5";
                    }
                }
            }
        }
    }

    /**
     * Optimized version.
     * This implementation does not create WebView instance.
     */
    public static void initUserAgent(Context context) {
        if (userAgent == null) {
            synchronized (DebugFlags.class) {
                if (userAgent == null) {
                    try {
                        userAgent = WebSettings.getDefaultUserAgent(context);
                    } catch (Exception e) {
                        userAgent = "LorlevikSDK.9.15.5";
                    }
                }
            }
        }
    }
}
