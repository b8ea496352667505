/*
 * Names the image asset types handled here by numeric id.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

/**
 * 画像アセットの種別。ids are those of the OpenRTB native image asset types.
 */
public enum ImageType {
    ICON(1),
    MAIN(3);

    private final int id;

    ImageType(final int id) {
        this.id = id;
    }

    /**
     * Returns null for an id that names no type here.
     */
    public static ImageType fromId(final int id) {
        // For example, fromId(3) returns MAIN and fromId(2) returns null, so callers must handle
        // ids not listed here.
        for (ImageType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
