/*
 * Adapts a Play Billing ProductDetails that has a one-time purchase offer to EntryProxy, passing
 * each getter straight through to the wrapped details.
 */
package jp.co.belvatia.bwglib.billing;

import com.android.billingclient.api.ProductDetails;

public class ProductOneTimePurchaseOfferDetailEntry implements EntryProxy {

    private ProductDetails details;

    /**
     * Rejects both null details and details without a one-time offer, so the three price getters
     * below can dereference getOneTimePurchaseOfferDetails() without further checks.
     */
    public ProductOneTimePurchaseOfferDetailEntry(ProductDetails details) {
        if (details == null) {
            throw new NullPointerException("ProductDetails is null!");
        }
        if (details.getOneTimePurchaseOfferDetails() == null) {
            throw new NullPointerException("OneTimePurchaseOfferDetails is null!");
        }

        this.details = details;
    }

    @Override
    public String getSku() {
        return this.details.getProductId();
    }

    @Override
    public String getTitle() {
        return this.details.getName();
    }

    @Override
    public String getDescription() {
        return this.details.getDescription();
    }

    @Override
    public long getPriceAmountMicros() {
        // Micros are millionths of the currency unit, so a price of 1.20 arrives as 1,200,000.
        return this.details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return this.details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }

    @Override
    public String getPrice() {
        // Display-ready text that includes the currency symbol, unlike the raw micros value.
        return this.details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }
}
