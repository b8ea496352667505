/*
 * Mutable holder that NativeAdResponseParser fills field by field while walking the response JSON,
 * and that NativeAdResponse.create then reads. Fields that are never set stay null, except the
 * three lists. Those start empty, so a response lacking "assets", "imptrackers" or "eventtrackers"
 * still yields lists that ResponseConverter can iterate without null checks.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.util.ArrayList;
import java.util.List;

/**
 * レスポンスJSONを変換して作られたネイティブ広告レスポンス
 */
public final class NativeAdResponseBuilder {

    private String version;
    private List<Asset> assets = new ArrayList<>();
    private String assetsUrl;
    private String dcoUrl;
    private ClickLink link;
    private List<String> impTrackers  = new ArrayList<>();
    private String jsTracker;
    private List<EventTracker> eventTrackers  = new ArrayList<>();
    private String privacy;

    // ----- Getters -----

    public List<Asset> getAssets() {
        return assets;
    }

    public String getAssetsUrl() {
        return assetsUrl;
    }

    public String getDcoUrl() {
        return dcoUrl;
    }

    public List<EventTracker> getEventTrackers() {
        return eventTrackers;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public String getJsTracker() {
        return jsTracker;
    }

    public ClickLink getLink() {
        return link;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getVersion() {
        return version;
    }

    // ----- Setters -----

    public void setVersion(final String version) {
        this.version = version;
    }

    /**
     * Replaces the list rather than appending to it, so anything added to the default list
     * beforehand is discarded; the parser builds each list completely before setting it.
     */
    public void setAssets(final List<Asset> assets) {
        this.assets = assets;
    }

    public void setDcoUrl(final String dcoUrl) {
        this.dcoUrl = dcoUrl;
    }

    public void setImpTrackers(final List<String> impTrackers) {
        this.impTrackers = impTrackers;
    }

    public void setPrivacy(final String privacy) {
        this.privacy = privacy;
    }

    public void setAssetsUrl(final String assetsUrl) {
        this.assetsUrl = assetsUrl;
    }

    public void setEventTrackers(final List<EventTracker> eventTrackers) {
        this.eventTrackers = eventTrackers;
    }

    public void setJsTracker(final String jsTracker) {
        this.jsTracker = jsTracker;
    }

    /**
     * The link is the one field NativeAdResponse.create insists on; leaving it unset makes create
     * return null.
     */
    public void setLink(final ClickLink link) {
        this.link = link;
    }

}
