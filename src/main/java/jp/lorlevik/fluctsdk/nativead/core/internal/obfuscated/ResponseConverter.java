/*
 * Turns a NativeAdResponse into the NativeAd model. It validates the top-level link, then walks
 * the assets once in order. Along the way it fills single slots for title, data texts, rating and
 * icon, and appends main images and videos to a media list. Finally it checks the sponsored
 * requirement and filters the trackers. Each slot keeps the first asset of its kind. Optional
 * strings that are null or empty come out as null, and tracker lists drop empty entries.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jp.lorlevik.fluctsdk.nativead.core.shared.EventTrackingMethod;
import jp.lorlevik.fluctsdk.nativead.core.shared.EventType;
import jp.lorlevik.fluctsdk.nativead.core.shared.NativeAdCoreException;
import jp.lorlevik.fluctsdk.shared.LogWriter;

/**
 * Validates a parsed response and maps it to NativeAd. Content problems come back as
 * ConvertFailure rather than exceptions, and the first failing check wins; later assets are not
 * examined.
 */
public class ResponseConverter {

    /**
     * Expects a response built by NativeAdResponse.create, so getLink() is non-null; logWriter is
     * used only when a rating value cannot be parsed.
     */
    public static ConvertResult convertResponse(final NativeAdResponse parsed, final LogWriter logWriter) {
        final List<NativeAd.Media> media = new ArrayList<>();

        final ClickLink link = parsed.getLink();
        final String linkUrl = link.getUrl();
        // isBlank catches only null and "", so a link url of " " passes this check.
        if (isBlank(linkUrl)) {
            return new ConvertResult.ConvertFailure(new NativeAdCoreException(
                    NativeAdCoreException.Reason.RESPONSE_INVALID,
                    "link.url omitted"
            ));
        }
        final List<String> outClickTrackers = new ArrayList<>();
        for (String clickTracker : link.getClickTrackers()) {
            if (!isBlank(clickTracker)) {
                outClickTrackers.add(clickTracker);
            }
        }
        final String linkFallback = link.getFallback();
        final NativeAd.Link outLink = new NativeAd.Link(linkUrl, Collections.unmodifiableList(outClickTrackers), isBlank(linkFallback) ? null : linkFallback);

        boolean isAssetTitleRequired = false;
        String assetTitleText = null;

        boolean isAssetDescRequired = false;
        String assetDescText = null;

        boolean isAssetCtaRequired = false;
        String assetCtaText = null;

        boolean isAssetSponsoredRequired = false;
        String assetSponsoredText = null;

        boolean isAssetPriceRequired = false;
        String assetPriceText = null;

        boolean isAssetRatingRequired = false;
        Double assetRatingValue = null;

        boolean isAssetIconRequired = false;
        NativeAd.Media.ImageMedia assetIconImg = null;

        // Each asset is first checked for its shape, then routed by whichever sub-object it has.
        // Any failing check returns at once, so the assets after it are never examined.
        for (Asset asset: parsed.getAssets()) {
            // アセットはtitle/data/img/videoのうち1つだけを持つ
            int nonNullAssetCount = 0;
            if (asset.getTitle() != null) {
                nonNullAssetCount++;
            }
            if (asset.getData() != null) {
                nonNullAssetCount++;
            }
            if (asset.getImg() != null) {
                nonNullAssetCount++;
            }
            if (asset.getVideo() != null) {
                nonNullAssetCount++;
            }
            // An asset with both title and img counts 2, and one with only a link counts 0; either
            // fails. The asset's own link is not counted.
            if (nonNullAssetCount != 1) {
                return new ConvertResult.ConvertFailure(new NativeAdCoreException(
                        NativeAdCoreException.Reason.RESPONSE_INVALID,
                        "asset sub-object count != 1"
                ));
            }

            // Computed once per asset and copied into whichever slot or media item this asset
            // fills.
            final boolean isRequired = isRequired(asset);

            // Only the first title asset is examined. Once a non-blank text is stored, later title
            // assets skip this block entirely, even ones with blank text.
            if (assetTitleText == null) {
                final TitleAsset title = asset.getTitle();
                if (title != null) {
                    assetTitleText = title.getText();
                    if (isBlank(assetTitleText)) {
                        return new ConvertResult.ConvertFailure(new NativeAdCoreException(
                                NativeAdCoreException.Reason.RESPONSE_INVALID,
                                "title.text omitted"
                        ));
                    }
                    isAssetTitleRequired = isRequired;
                }
            }

            // The value check runs for every data asset, even when its slot is already filled, so
            // a second empty description still fails. A data asset with a missing or unrecognized
            // type passes the check and is otherwise ignored.
            final AssetData assetData = asset.getData();
            if (assetData != null) {
                final String value = assetData.getValue();
                if (isBlank(value)) {
                    return new ConvertResult.ConvertFailure(new NativeAdCoreException(
                            NativeAdCoreException.Reason.RESPONSE_INVALID,
                            "data.value omitted"
                    ));
                }
                final Integer assetDataTypeId = assetData.getType();
                final AssetDataType assetDataType = assetDataTypeId != null ? AssetDataType.fromId(assetDataTypeId) : null;
                if (assetDataType != null) {
                    switch (assetDataType) {
                        case DESC:
                            if (assetDescText == null) {
                                assetDescText = value;
                                isAssetDescRequired = isRequired;
                            }
                            break;
                        case CTATEXT:
                            if (assetCtaText == null) {
                                assetCtaText = value;
                                isAssetCtaRequired = isRequired;
                            }
                            break;
                        case SPONSORED:
                            if (assetSponsoredText == null) {
                                assetSponsoredText = value;
                                isAssetSponsoredRequired = isRequired;
                            }
                            break;
                        case PRICE:
                            if (assetPriceText == null) {
                                assetPriceText = value;
                                isAssetPriceRequired = isRequired;
                            }
                            break;
                        // Only the first rating asset is parsed. "4.5" gives 4.5, while "four"
                        // logs a warning and fails the conversion.
                        case RATING:
                            if (assetRatingValue == null) {
                                final Double rating = parseRating(value, logWriter);
                                if (rating == null) {
                                    return new ConvertResult.ConvertFailure(new NativeAdCoreException(
                                            NativeAdCoreException.Reason.RESPONSE_INVALID,
                                            "rating value not parseable as Double"
                                    ));
                                }
                                assetRatingValue = rating;
                                isAssetRatingRequired = isRequired;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Every image needs a url, whatever its type. MAIN images are all appended to media in
            // asset order, only the first ICON is kept, and an unknown or missing type is ignored
            // after the url check.
            final ImageAsset assetImg = asset.getImg();
            if (assetImg != null) {
                final String imgUrl = assetImg.getUrl();
                if (isBlank(imgUrl)) {
                    return new ConvertResult.ConvertFailure(new NativeAdCoreException(
                            NativeAdCoreException.Reason.RESPONSE_INVALID,
                            "img.url omitted"
                    ));
                }
                final Integer assetImageTypeId = assetImg.getType();
                final ImageType assetImageType = assetImageTypeId != null ? ImageType.fromId(assetImageTypeId) : null;
                if (assetImageType != null) {
                    switch (assetImageType) {
                        case MAIN:
                            media.add(new NativeAd.Media.ImageMedia(imgUrl, assetImg.getW(), assetImg.getH(), isRequired));
                            break;
                        case ICON:
                            if (assetIconImg == null) {
                                assetIconImg = new NativeAd.Media.ImageMedia(imgUrl, assetImg.getW(), assetImg.getH(), isRequired);
                                isAssetIconRequired = isRequired;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Videos are appended to the same media list as main images, so media order follows
            // asset order across both kinds.
            final VideoAsset video = asset.getVideo();
            if (video != null) {
                final String vasttag = video.getVastTag();
                if (isBlank(vasttag)) {
                    return new ConvertResult.ConvertFailure(new NativeAdCoreException(
                            NativeAdCoreException.Reason.RESPONSE_INVALID,
                            "video.vasttag omitted"
                    ));
                }

                media.add(new NativeAd.Media.VideoMedia(vasttag, isRequired));
            }
        }

        // Checked after the loop because the sponsored text may come from any asset; whether it is
        // mandatory is decided by AssetDataType.SPONSORED.isRequired().
        if (AssetDataType.SPONSORED.isRequired() && isBlank(assetSponsoredText)) {
            return new ConvertResult.ConvertFailure(new NativeAdCoreException(
                    NativeAdCoreException.Reason.RESPONSE_INVALID,
                    "SPONSORED asset required but missing"
            ));
        }

        // Event trackers are mapped and filtered, impression trackers lose empty entries, and an
        // empty privacy value becomes null below.
        final List<NativeAd.TrackerEvent> outTrackerEvent = convertEventTrackers(parsed.getEventTrackers());
        final List<String> outImpTrackers = filterNonEmpty(parsed.getImpTrackers());
        final String privacy = parsed.getPrivacy();

        // Every list is wrapped unmodifiable, so the NativeAd cannot be changed through them.
        return new ConvertResult.ConvertSuccess(new NativeAd(
                assetTitleText,
                isAssetTitleRequired,
                assetDescText,
                isAssetDescRequired,
                assetCtaText,
                isAssetCtaRequired,
                Objects.requireNonNull(assetSponsoredText),
                isAssetSponsoredRequired,
                assetPriceText,
                isAssetPriceRequired,
                assetRatingValue,
                isAssetRatingRequired,
                assetIconImg,
                isAssetIconRequired,
                Collections.unmodifiableList(media),
                outLink,
                Collections.unmodifiableList(outTrackerEvent),
                Collections.unmodifiableList(outImpTrackers),
                isBlank(privacy) ? null : privacy
        ));
    }

    private static List<String> filterNonEmpty(final List<String> urls) {
        final List<String> nonEmpty = new ArrayList<>();
        for (String next: urls) {
            if (!isBlank(next)) {
                nonEmpty.add(next);
            }
        }
        return nonEmpty;
    }

    /**
     * The null check comes before unboxing, so a missing value gives false instead of a
     * NullPointerException; only exactly 1 means required.
     */
    private static boolean isRequired(final Asset asset) {
        final Integer required = asset.getRequired();
        return required != null && required == 1;
    }

    /**
     * Double.parseDouble trims surrounding whitespace and accepts forms such as "4", "4.5" or
     * "1e1". On NumberFormatException it logs a warning and returns null, which the caller turns
     * into a failure.
     */
    private static Double parseRating(final String rating, final LogWriter logWriter) {
        try {
            return Double.parseDouble(rating);
        } catch (NumberFormatException e) {
            logWriter.warn("ResponseConverter", "Failed to parse rating: " + rating, e);
            return null;
        }
    }

    /**
     * A tracker is dropped when fromId does not recognize its event or method id, or when its url
     * is blank; the rest keep their original order.
     */
    private static List<NativeAd.TrackerEvent> convertEventTrackers(final List<EventTracker> eventTrackers) {
        final List<NativeAd.TrackerEvent> converted = new ArrayList<>();
        for (EventTracker next: eventTrackers) {
            final EventType eventType = EventType.fromId(next.getEvent());
            final EventTrackingMethod eventTrackingMethod = EventTrackingMethod.fromId(next.getMethod());
            if (eventType == null || eventTrackingMethod == null) {
                continue;
            }
            final String url = next.getUrl();
            if (!isBlank(url)) {
                converted.add(new NativeAd.TrackerEvent(eventType, eventTrackingMethod, url));
            }
        }
        return converted;
    }

    /**
     * Whitespace-only strings are not blank here, so " " counts as a real value throughout this
     * class.
     */
    private static boolean isBlank(final String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Closed result type: the private constructor lets only the two nested classes extend it, so
     * callers branch on ConvertSuccess or ConvertFailure.
     */
    public static abstract class ConvertResult {
        private ConvertResult() {
        }

        public static class ConvertFailure extends ConvertResult {
            private final NativeAdCoreException error;

            public ConvertFailure(final NativeAdCoreException error) {
                this.error = error;
            }

            public NativeAdCoreException getError() {
                return error;
            }
        }

        public static class ConvertSuccess extends ConvertResult {
            private final NativeAd ad;

            public ConvertSuccess(final NativeAd ad) {
                this.ad = ad;
            }

            public NativeAd getAd() {
                return ad;
            }
        }
    }
}
