/*
 * Exposes BuildConfig.SDK_VERSION; the private constructor prevents instantiation.
 */
package jp.lorlevik.fluctsdk.shared;

public class LorlevikSdkVersion {

    private LorlevikSdkVersion() {
    }

    public static String get() {
        return BuildConfig.SDK_VERSION;
    }
}
