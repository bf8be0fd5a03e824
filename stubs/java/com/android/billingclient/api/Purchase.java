// Stand-in for Play Billing's Purchase and its PurchasesResult.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String token;
    private final String json;
    final String type;

    Purchase(String orderId, String sku, String token, String json, String type) {
        this.orderId = orderId;
        this.sku = sku;
        this.token = token;
        this.json = json;
        this.type = type;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOriginalJson() {
        return json;
    }

    /** No signing key here, so the signature is empty. */
    public String getSignature() {
        return "";
    }

    /**
     * The renewing flag comes from the sku type here, so every subscription counts as renewing,
     * while Play Billing reads the autoRenewing field of the purchase JSON.
     */
    public boolean isAutoRenewing() {
        return BillingClient.SkuType.SUBS.equals(type);
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
