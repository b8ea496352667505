/*
 * Native methods that pass banner state out and return an impression code.
 */
package jp.co.belvatia.bwglib.ads;

public class AdsBridge {
    public static native void callbackBannerState(int state);

    public static native int getOnAdImpressionCode();
}
