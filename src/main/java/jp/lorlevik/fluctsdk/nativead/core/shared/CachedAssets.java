/*
 * Holds the display values of a loaded native ad: texts, a star rating, an icon and a media list,
 * all set once in the constructor. Each image carries its decoded Drawable, its Uri and a scale.
 * Each video carries only its VAST tag. getStore is always null, so consumers must treat the store
 * as absent.
 */
package jp.lorlevik.fluctsdk.nativead.core.shared;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

/**
 * A loaded native ad's assets, with its images already downloaded and decoded.
 */
public class CachedAssets {

    public abstract static class Media {
        /**
         * Private, so Image and Video are the only kinds and a consumer can branch on instanceof.
         */
        private Media() {
        }

        public static class Image extends Media {
            private final Drawable drawable;
            private final Uri uri;
            /**
             * A double, so a fractional ratio stays exact: 1.5 for a 150 px wide image that the
             * response sizes 100 wide.
             */
            private final double scale;

            /**
             * scale is the image's pixels per dp of the size the ad asks for: 2 for a 200 px wide
             * image that the response sizes 100 wide.
             */
            public Image(final Drawable drawable, final Uri uri, final double scale) {
                this.drawable = drawable;
                this.uri = uri;
                this.scale = scale;
            }

            public Drawable getDrawable() {
                return drawable;
            }

            public Uri getUri() {
                return uri;
            }

            public double getScale() {
                return scale;
            }
        }

        public static class Video extends Media {
            /**
             * Only the tag is held; unlike images, nothing is decoded for a video.
             */
            public final String vastTag;

            public Video(final String vastTag) {
                this.vastTag = vastTag;
            }
        }
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final String price;
    /**
     * Boxed, so it can be null; callers must check it before unboxing.
     */
    private final Double starRating;
    private final Media.Image icon;
    private final List<Media> media;

    /**
     * Stores every argument as given, with no checks; a null icon or media list is kept as null.
     */
    public CachedAssets(final String headline, final String body, final String callToAction, final String advertiser,
                        final String price, final Double starRating, final Media.Image icon, final List<Media> media) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.price = price;
        this.starRating = starRating;
        this.icon = icon;
        this.media = media;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getPrice() {
        return price;
    }

    public Double getStarRating() {
        return starRating;
    }

    /**
     * The response has no store asset, so there is none.
     */
    public String getStore() {
        // Returns null for every ad, whatever it contains.
        return null;
    }

    public Media.Image getIcon() {
        return icon;
    }

    public List<Media> getMedia() {
        return media;
    }
}
