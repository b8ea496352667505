// Stand-in for the OM SDK's VAST properties of a loaded video: skippable with its offset, or not.
package com.iab.omid.library.fluctjp.adsession.media;

import java.util.Locale;

public class VastProperties {
    private final boolean skippable;
    private final float skipOffset;
    private final boolean autoPlay;
    private final Position position;

    private VastProperties(boolean skippable, float skipOffset, boolean autoPlay, Position position) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean isAutoPlay, Position position) {
        return new VastProperties(true, skipOffset, isAutoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties(false, 0, isAutoPlay, position);
    }

    /**
     * This text exists only in the stub and shows up in recorded loaded events, e.g. skip offset 5
     * with auto play gives "skippable 5.0, auto, STANDALONE".
     */
    @Override
    public String toString() {
        return skippable ? String.format(Locale.ROOT, "skippable %.1f, %s, %s", skipOffset, autoPlay ? "auto" : "click", position)
                : String.format(Locale.ROOT, "non-skippable, %s, %s", autoPlay ? "auto" : "click", position);
    }
}
