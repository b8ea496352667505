/*
 * Each value is the host that AdEvent.parse compares, without regard to case, to pick the event
 * type.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

/**
 * The calls an ad makes to the SDK through mraid:// URLs. The value is the URL's host, e.g.
 * "mraid://open?url=...", and also the command that nativeCallComplete acknowledges to the page.
 */
public enum JsAction {
    OPEN("open"),
    ADD_EVENT_LISTENER("addEventListener"),
    PLAY_VIDEO("playVideo");

    public final String value;

    JsAction(String value) {
        this.value = value;
    }
}
