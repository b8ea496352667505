/*
 * Offers one static query that reads the FlagHolder singleton on every call, so it always returns
 * the flag's current state.
 */
package jp.lorlevik.fluctsdk;

import jp.lorlevik.fluctsdk.internal.obfuscated.FlagHolder;

/**
 * SDK-wide settings.
 */
public class Lorlevik {
    /**
     * Whether fullscreen video ads are measured with OMSDK: the SDK-wide FlagHolder switch, on
     * unless it is set off.
     */
    public static boolean useFullscreenAdsOmsdk() {
        return FlagHolder.getInstance().isEnabled();
    }
}
