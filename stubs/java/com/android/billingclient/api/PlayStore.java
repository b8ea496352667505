// Stand-in for the Play Store's side of billing, which is absent here. It answers unpaid: no
// products and no purchases, until a test's own call adds a product or completes a purchase.
// From then on it keeps ownership and consumption for real.
package com.android.billingclient.api;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayStore {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /** owned purchases by token */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static final Deque<Integer> consumeResults = new ArrayDeque<>();
    static boolean serviceAvailable = true;
    public static int consumeRequests;
    private static BillingClient flowClient;
    private static ProductDetails flowProduct;
    private static int orders;

    private PlayStore() {
    }

    public static void reset() {
        products.clear();
        owned.clear();
        consumeResults.clear();
        serviceAvailable = true;
        consumeRequests = 0;
        flowClient = null;
        flowProduct = null;
    }

    public static void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    public static void addProduct(String productId, String name, String description, long priceAmountMicros,
            String currencyCode, String formattedPrice) {
        products.put(productId, new ProductDetails(productId, name, description,
                new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode, formattedPrice)));
    }

    /** The store's answers to the next consume requests, in order, whatever the purchase's state. */
    public static void queueConsumeResults(Integer... codes) {
        Collections.addAll(consumeResults, codes);
    }

    public static boolean isOwned(String purchaseToken) {
        return owned.containsKey(purchaseToken);
    }

    static void openFlow(BillingClient client, ProductDetails product) {
        flowClient = client;
        flowProduct = product;
    }

    /** The user pays in the open purchase screen; the purchase is PURCHASED or PENDING. */
    public static Purchase completePurchaseFlow(int purchaseState) {
        Purchase purchase = addOwnedPurchase(flowProduct.getProductId(), purchaseState);
        BillingClient client = flowClient;
        flowClient = null;
        client.deliverPurchasesUpdated(BillingClient.BillingResponseCode.OK, Collections.singletonList(purchase));
        return purchase;
    }

    /** The user leaves the open purchase screen without paying. */
    public static void cancelPurchaseFlow() {
        BillingClient client = flowClient;
        flowClient = null;
        client.deliverPurchasesUpdated(BillingClient.BillingResponseCode.USER_CANCELED, null);
    }

    /** A purchase made outside the app, e.g. in the store on another device. */
    public static Purchase addOwnedPurchase(String productId, int purchaseState) {
        orders++;
        Purchase purchase = new Purchase("GPA.stand-in-" + orders, productId, "token-" + orders + "-" + productId, purchaseState);
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }
}
