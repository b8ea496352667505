/*
 * Holds one native asset from the response as a plain bean: an id, a required flag, and title,
 * image, video, data and link parts. Each stays null until its setter runs. Getters exist only for
 * the required flag and four of the parts; id and link are stored but never read here.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

/**
 * アセットのマッピングクラス
 */
public final class Asset {

    /**
     * Null until set, so an asset without a required key is not required.
     */
    @SuppressWarnings("unused")
    private Integer id;
    /**
     * Boxed, so getRequired returns null when the response gave no flag.
     */
    private Integer required;
    private TitleAsset title;
    private ImageAsset img;
    private VideoAsset video;
    private AssetData data;
    @SuppressWarnings("unused")
    private ClickLink link;

    // ----- Getters -----
    public Integer getRequired() {
        return required;
    }

    public TitleAsset getTitle() {
        return title;
    }

    public ImageAsset getImg() {
        return img;
    }

    public VideoAsset getVideo() {
        return video;
    }

    public AssetData getData() {
        return data;
    }

    // ----- Setters -----
    public void setId(final int id) {
        this.id = id;
    }

    /**
     * Takes an int, so once set the flag can never be null again.
     */
    public void setRequired(final int required) {
        this.required = required;
    }

    public void setTitle(final TitleAsset title) {
        this.title = title;
    }

    public void setImg(final ImageAsset img) {
        this.img = img;
    }

    public void setVideo(final VideoAsset video) {
        this.video = video;
    }

    public void setData(final AssetData data) {
        this.data = data;
    }

    public void setLink(final ClickLink link) {
        this.link = link;
    }
}
