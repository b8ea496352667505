/*
 * Holds one data asset: its type id, a length and the text value, each null until set.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

/**
 * データアセットのマッピングクラス
 */
public final class AssetData {

    /**
     * Raw id. AssetDataType.fromId returns null for ids it does not list.
     */
    private Integer type;
    @SuppressWarnings("unused")
    private Integer length;
    private String value;

    // ----- Getters -----
    public Integer getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    // ----- Setters -----
    public void setType(final int type) {
        this.type = type;
    }

    public void setLength(final int length) {
        this.length = length;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
