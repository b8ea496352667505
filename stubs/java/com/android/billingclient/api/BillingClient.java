// Stand-in for Play Billing's client (the Play Store service is absent here). It talks to the
// PlayStore stand-in in this package, which answers unpaid until a test's own call adds a product
// or completes a purchase. Replies are posted to the main thread, as the service's are.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, whereas the real builder keeps it to bind to the Play Store
        // service.
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener and no enablePendingPurchases call, whereas the real
         * builder throws IllegalArgumentException in those cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = PlayStore.serviceAvailable;
            stateListener.onBillingSetupFinished(BillingResult.of(ready
                    ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = PlayStore.products.get(product.productId);
            if (details != null && ready) {
                found.add(details);
            } else {
                unfetched.add(new UnfetchedProduct(product.productId, UnfetchedProduct.StatusCode.PRODUCT_NOT_FOUND));
            }
        }
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        handler.post(() -> responseListener.onProductDetailsResponse(BillingResult.of(code),
                new QueryProductDetailsResult(found, unfetched)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // The params are ignored here, so every owned purchase is returned. The real client
        // returns only purchases of the requested product type.
        List<Purchase> purchases = ready ? new ArrayList<>(PlayStore.owned.values()) : new ArrayList<>();
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        handler.post(() -> responseListener.onQueryPurchasesResponse(BillingResult.of(code), purchases));
    }

    /** Opens the store's purchase screen; its outcome comes later through the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        for (Purchase owned : PlayStore.owned.values()) {
            if (owned.getProducts().contains(details.getProductId())) {
                return BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        PlayStore.openFlow(this, details);
        return BillingResult.of(BillingResponseCode.OK);
    }

    void deliverPurchasesUpdated(int code, List<Purchase> purchases) {
        handler.post(() -> listener.onPurchasesUpdated(BillingResult.of(code), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = PlayStore.owned.get(params.purchaseToken);
        int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(BillingResult.of(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // A code queued in PlayStore.consumeResults is returned in place of the real outcome, and
        // the purchase then stays owned. The real client has no such queue.
        Integer forced = PlayStore.consumeResults.poll();
        int code;
        if (forced != null) {
            code = forced;
        } else if (PlayStore.owned.remove(params.purchaseToken) != null) {
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        }
        PlayStore.consumeRequests++;
        handler.post(() -> responseListener.onConsumeResponse(BillingResult.of(code), params.purchaseToken));
    }
}
