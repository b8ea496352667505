/*
 * Holds the click part of a native asset: the target URL, the click tracker URLs and a fallback
 * URL, set field by field.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.util.ArrayList;
import java.util.List;

/**
 * リンクのマッピングクラス
 */
public final class ClickLink {

    private String url;
    /**
     * Starts empty, so a link without clicktrackers can be iterated without a null check.
     */
    private List<String> clickTrackers = new ArrayList<>();
    private String fallback;

    // ----- Getters -----
    public String getUrl() {
        return url;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    /**
     * Null until setFallback runs.
     */
    public String getFallback() {
        return fallback;
    }

    // ----- Setters -----
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Stores the list as given. Passing null replaces the empty default, after which
     * getClickTrackers returns null.
     */
    public void setClickTrackers(final List<String> clickTrackers) {
        this.clickTrackers = clickTrackers;
    }

    public void setFallback(final String fallback) {
        this.fallback = fallback;
    }
}
