/*
 * Holds a title's text and length. The text defaults to "", so a title JSON without "text" still
 * yields a non-null string.
 */
package jp.lorlevik.fluctsdk.nativead.core.internal.obfuscated;

/**
 * タイトルアセットのマッピングクラス
 */
public final class TitleAsset {

    private String text = "";
    @SuppressWarnings("unused")
    private Integer length;

    // ----- Getters -----
    public String getText() {
        return text;
    }

    // ----- Setters -----
    public void setText(final String text) {
        this.text = text;
    }

    public void setLength(final Integer length) {
        this.length = length;
    }
}
