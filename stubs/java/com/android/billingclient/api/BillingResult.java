// Stand-in for Play Billing's result of a call.
package com.android.billingclient.api;

public class BillingResult {
    /**
     * Only a response code is kept here, while Play Billing's result also carries a debug message.
     */
    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }

    public int getResponseCode() {
        return responseCode;
    }
}
