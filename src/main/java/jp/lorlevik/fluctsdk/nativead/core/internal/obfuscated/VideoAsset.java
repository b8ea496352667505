/*
 * Holds the VAST tag of a video asset, which stays null until setVastTag runs.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

/**
 * 動画アセットのマッピングクラス
 */
public final class VideoAsset {

    private String vastTag;

    // ----- Getters -----
    public String getVastTag() {
        return vastTag;
    }

    // ----- Setters -----
    public void setVastTag(final String vastTag) {
        this.vastTag = vastTag;
    }
}
