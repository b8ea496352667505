/*
 * Holds one parsed native ad response: its assets, click link, impression and event trackers, and
 * privacy value. create is the only way to build one, since the constructor is private. It carries
 * the builder's fields across and refuses responses without a top-level link, so every instance
 * has a non-null link. Lists are stored by reference, so later changes to the builder's lists show
 * through here.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.util.List;

/**
 * ネイティブ広告レスポンスのモデル
 */
public class NativeAdResponse {

    private final String version;
    private final List<Asset> assets;
    private final String assetsUrl;
    private final String dcoUrl;
    private final ClickLink link;
    private final List<String> impTrackers;
    private final String jsTracker;
    private final List<EventTracker> eventTrackers;
    private final String privacy;

    /**
     * Returns null for a null builder or a missing link. NativeAdResponseParser turns that null
     * into a RESPONSE_INVALID failure, and ResponseConverter calls getLink().getUrl() without a
     * null check because of this rule.
     */
    public static NativeAdResponse create(final NativeAdResponseBuilder builder) {
        if (builder == null) {
            return null;
        }

        final ClickLink link = builder.getLink();
        if (link == null) {
            // linkがnullの場合はnullを返す
            return null;
        }

        return new NativeAdResponse(
                builder.getVersion(),
                builder.getAssets(),
                builder.getAssetsUrl(),
                builder.getDcoUrl(),
                link,
                builder.getImpTrackers(),
                builder.getJsTracker(),
                builder.getEventTrackers(),
                builder.getPrivacy()
        );
    }

    /**
     * Private so that the link check in create cannot be bypassed.
     */
    private NativeAdResponse(final String version,
                             final List<Asset> assets,
                             final String assetsUrl,
                             final String dcoUrl,
                             final ClickLink link,
                             final List<String> impTrackers,
                             final String jsTracker,
                             final List<EventTracker> eventTrackers,
                             final String privacy) {
        this.version = version;
        this.assets = assets;
        this.assetsUrl = assetsUrl;
        this.dcoUrl = dcoUrl;
        this.link = link;
        this.impTrackers = impTrackers;
        this.jsTracker = jsTracker;
        this.eventTrackers = eventTrackers;
        this.privacy = privacy;
    }

    public List<EventTracker> getEventTrackers() {
        return eventTrackers;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public ClickLink getLink() {
        return link;
    }

    public String getPrivacy() {
        return privacy;
    }

    public List<Asset> getAssets() {
        return assets;
    }
}
