/*
 * Holds one image asset: a type id, a URL, and a width and height, each null until set.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

/**
 * 画像アセットのマッピングクラス
 */
public final class ImageAsset {

    /**
     * Raw id. ImageType.fromId maps 1 and 3 and returns null for any other id.
     */
    private Integer type;
    private String url;
    private Integer w;
    private Integer h;

    // ----- Getters -----
    public Integer getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Integer getW() {
        return w;
    }

    public Integer getH() {
        return h;
    }

    // ----- Setters -----
    public void setType(final Integer type) {
        // Takes a boxed value, so unlike the size setters it can set the type back to null.
        this.type = type;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setW(final int w) {
        this.w = w;
    }

    public void setH(final int h) {
        this.h = h;
    }
}
