/*
 * Names the data asset types handled here by numeric id and marks which one must be present.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

/**
 * データアセットの種別。ids are those of the OpenRTB native data asset types.
 */
public enum AssetDataType {
    /**
     * The advertiser's name. An ad cannot be shown without it.
     */
    SPONSORED(1, true),
    DESC(2, false),
    RATING(3, false),
    PRICE(6, false),
    CTATEXT(12, false);

    private final int id;
    private final boolean required;

    AssetDataType(final int id, final boolean required) {
        this.id = id;
        this.required = required;
    }

    /**
     * Only SPONSORED returns true.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns null for an id that names no type here.
     */
    public static AssetDataType fromId(final int id) {
        // A linear scan over five values. For example, fromId(12) returns CTATEXT and fromId(4)
        // returns null.
        for (AssetDataType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
