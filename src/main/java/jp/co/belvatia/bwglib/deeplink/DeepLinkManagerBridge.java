/*
 * Native method that hands a deep-link URI string to native code.
 */
package jp.co.belvatia.bwglib.deeplink;

public class DeepLinkManagerBridge {
    public static native void SetDeepLink(String uri);
}
