// Stand-in for Play Billing's SkuDetails (obfuscated accessors as the app calls them).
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
    public String b() {
        return type;
    }

    /** The price text, e.g. "$0.99". */
    public String c() {
        return price;
    }

    /** The currency code, e.g. "USD". */
    public String e() {
        return currency;
    }
}
