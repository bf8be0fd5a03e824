// Stand-in for Play Billing's SkuDetails.
package com.android.billingclient.api;

public class SkuDetails {
    private final String type;
    private final String price;
    private final String currency;

    SkuDetails(String type, String price, String currency) {
        this.type = type;
        this.price = price;
        this.currency = currency;
    }

    /** The sku type, "inapp" or "subs". */
    public String getType() {
        return type;
    }

    /** The price text, e.g. "$0.99". */
    public String getPrice() {
        return price;
    }

    /** The currency code, e.g. "USD". */
    public String getPriceCurrencyCode() {
        return currency;
    }
}
