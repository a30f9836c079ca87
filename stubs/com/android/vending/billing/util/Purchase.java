// Stand-in for a Play in-app purchase record. No store is reachable here, so the stand-in
// IabHelper never owns or makes one; the type is what its callbacks and Inventory carry.
package com.android.vending.billing.util;

public class Purchase {

    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    private final String signature;

    Purchase(String orderId, String packageName, String sku, long purchaseTime, int purchaseState,
             String developerPayload, String token, String signature) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.token = token;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }
}
