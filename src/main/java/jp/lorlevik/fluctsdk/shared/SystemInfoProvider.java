/*
 * Reads app, carrier and network facts through Android system services, and creates and keeps a
 * per-install id in SharedPreferences. Every method is static and takes a Context. Missing
 * services, missing packages and null values from the system all turn into "" instead of an
 * exception.
 */
package jp.lorlevik.fluctsdk.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device and app facts read from the system. Each method returns "" when the system does not tell.
 */
public class SystemInfoProvider {
    private static final String PREFERENCES = "jp.lorlevik.fluctsdk";
    private static final String SDK_PPID_KEY = "sdk_ppid";

    public static String getApplicationVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest does not set it; that becomes "".
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The first three digits of the network operator, e.g. "440" of "44010".
     */
    public static String getMobileCountryCode(Context context) {
        String operator = getNetworkOperator(context);
        // An operator shorter than three characters, for example "44", or an empty one, gives "".
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * The digits after the country code, e.g. "10" of "44010".
     */
    public static String getMobileNetworkCode(Context context) {
        String operator = getNetworkOperator(context);
        // An operator of exactly three digits, for example "440", has no network code and gives
        // "".
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service, for example on a device without one, and a null operator
        // both become "", so callers never see null.
        String operator = manager == null ? null : manager.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /**
     * "wifi", "mobile" or "ethernet" for the active network, "offline" without one and "unknown"
     * for other network types.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Without an active network, or when the active network is not connected, the result is
        // "offline".
        if (info == null || !info.isConnected()) {
            return "offline";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "unknown";
        }
    }

    /**
     * The SDK's own id of this app install: made once and kept in the app's preferences.
     */
    public static synchronized String getSdkPpid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String ppid = preferences.getString(SDK_PPID_KEY, null);
        if (ppid == null) {
            ppid = UUID.randomUUID().toString();
            preferences.edit().putString(SDK_PPID_KEY, ppid).apply();
        }
        return ppid;
    }
}
