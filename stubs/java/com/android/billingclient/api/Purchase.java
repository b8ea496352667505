// Stand-in for Play Billing's purchase record; its original JSON is made from its fields.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /**
     * Play Billing also defines UNSPECIFIED_STATE as 0, which this stub lacks.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;
    boolean acknowledged;

    Purchase(String orderId, String productId, String purchaseToken, int purchaseState) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** The stand-in store holds no signing key, so purchases are unsigned. */
    public String getSignature() {
        return "";
    }

    /**
     * Only these fields go into the JSON, while Play Billing returns the store's own JSON with
     * more fields.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", productId)
                    .put("purchaseToken", purchaseToken).put("purchaseState", purchaseState)
                    .put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
