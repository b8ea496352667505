/*
 * Holds a native ad as immutable values: texts, a rating, an icon, a media list of images or
 * videos, a click link, typed event trackers, impression URLs and a privacy string. The
 * constructor stores what it is given without checking it, so deciding which assets are required
 * and present is left to whoever builds the ad. The nested Link, Media and TrackerEvent types
 * expose public final fields instead of getters.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.util.List;

import jp.lorlevik.fluctsdk.nativead.core.shared.EventTrackingMethod;
import jp.lorlevik.fluctsdk.nativead.core.shared.EventType;

/**
 * 検証済みのネイティブ広告。Each asset comes with whether the response marked it required; the
 * nullable assets are absent from the response when null.
 */
public final class NativeAd {

    private final String title;
    private final String desc;
    private final String ctaText;
    private final String sponsored;
    private final String price;
    /**
     * Boxed, so it can be null; callers must check it before unboxing.
     */
    private final Double rating;
    private final Media.ImageMedia icon;
    /**
     * Each element is an ImageMedia or a VideoMedia, since Media's constructor is private.
     */
    private final List<Media> media;
    private final Link link;
    /**
     * Typed event trackers, each with an event type, a tracking method and a URL.
     */
    private final List<TrackerEvent> trackers;
    /**
     * Plain impression URLs, kept apart from the typed trackers.
     */
    private final List<String> impTrackers;
    private final String privacy;

    /**
     * The required flags of the texts are not kept: a text needs no download that could fail. The
     * images carry their own flag.
     */
    public NativeAd(final String title, final boolean titleRequired,
                     final String desc, final boolean descRequired,
                     final String ctaText, final boolean ctaRequired,
                     final String sponsored, final boolean sponsoredRequired,
                     final String price, final boolean priceRequired,
                     final Double rating, final boolean ratingRequired,
                     final Media.ImageMedia icon, final boolean iconRequired,
                     final List<Media> media,
                     final Link link,
                     final List<TrackerEvent> trackers,
                     final List<String> impTrackers,
                     final String privacy) {
        // iconRequired is also dropped, because the icon's ImageMedia carries its own required
        // flag.
        this.title = title;
        this.desc = desc;
        this.ctaText = ctaText;
        this.sponsored = sponsored;
        this.price = price;
        this.rating = rating;
        this.icon = icon;
        // The lists are stored as given, so later changes to the caller's lists show up through
        // the getters.
        this.media = media;
        this.link = link;
        this.trackers = trackers;
        this.impTrackers = impTrackers;
        this.privacy = privacy;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getSponsored() {
        return sponsored;
    }

    public String getPrice() {
        return price;
    }

    public Double getRating() {
        return rating;
    }

    public Media.ImageMedia getIcon() {
        return icon;
    }

    public List<Media> getMedia() {
        return media;
    }

    public Link getLink() {
        return link;
    }

    public List<TrackerEvent> getTrackers() {
        return trackers;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public String getPrivacy() {
        return privacy;
    }

    /**
     * Holds the ad's click target: the URL to open, the click tracker URLs and an optional
     * fallback URL.
     */
    public static final class Link {
        public final String url;
        public final List<String> clickTrackers;
        /**
         * Opened when nothing can open url; null when the response had none.
         */
        public final String fallback;

        public Link(final String url, final List<String> clickTrackers, final String fallback) {
            this.url = url;
            this.clickTrackers = clickTrackers;
            this.fallback = fallback;
        }
    }

    public abstract static class Media {
        /**
         * Whether the response marked this medium required.
         */
        public final boolean required;

        /**
         * Private, so the two nested classes are the only kinds of Media.
         */
        private Media(final boolean required) {
            this.required = required;
        }

        public static final class ImageMedia extends Media {
            public final String url;
            /**
             * The size the response gives, null when it gives none.
             */
            public final Integer w;
            public final Integer h;

            public ImageMedia(final String url, final Integer w, final Integer h, final boolean required) {
                super(required);
                this.url = url;
                this.w = w;
                this.h = h;
            }
        }

        public static final class VideoMedia extends Media {
            /**
             * The VAST tag as the response gave it; nothing here fetches or parses it.
             */
            public final String vastTag;

            public VideoMedia(final String vastTag, final boolean required) {
                super(required);
                this.vastTag = vastTag;
            }
        }
    }

    /**
     * Holds one event tracker in typed form: event type, tracking method and URL.
     */
    public static final class TrackerEvent {
        public final EventType type;
        public final EventTrackingMethod method;
        public final String url;

        public TrackerEvent(final EventType type, final EventTrackingMethod method, final String url) {
            this.type = type;
            this.method = method;
            this.url = url;
        }
    }
}
