/*
 * Holds one event tracker from the response: event and method ids, a URL and custom data, each
 * null until set.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.util.Map;

/**
 * イベントトラッカーのマッピングクラス
 */
public final class EventTracker {

    /**
     * Boxed ids that read as null until set. The setters take int, so once set they are never
     * null.
     */
    private Integer event;
    private Integer method;
    private String url;
    @SuppressWarnings("unused")
    private Map<String, String> customData;

    // ----- Getters -----
    public Integer getEvent() {
        return event;
    }

    public Integer getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    // ----- Setters -----
    public void setEvent(final int event) {
        this.event = event;
    }

    public void setMethod(final int method) {
        this.method = method;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Stored but never read here.
     */
    public void setCustomData(final Map<String, String> customData) {
        this.customData = customData;
    }
}
