/*
 * Read-only view of one purchasable product: its id, texts and price fields.
 */
package jp.co.belvatia.bwglib.billing;

public interface EntryProxy {
    String getSku();
    String getTitle();
    String getDescription();
    long getPriceAmountMicros();
    String getPriceCurrencyCode();
    String getPrice();
}
