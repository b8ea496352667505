// Stand-in for Play Billing's product that a details query could not fetch.
package com.android.billingclient.api;

public class UnfetchedProduct {
    public static final class StatusCode {
        public static final int PRODUCT_NOT_FOUND = 3;
    }

    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
