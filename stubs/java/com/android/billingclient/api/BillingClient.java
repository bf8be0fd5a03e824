// Stand-in for Play Billing's BillingClient: a local store that answers unpaid (flows cancel, history is empty) unless a
// test called givePurchaseForTest: the next flow for that sku is then paid, and the store owns the purchase until it is
// consumed. Listeners are called on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The store, shared by every client of the process: owned purchases and the details of known skus. */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final List<Purchase> PAID_IN_NEXT_FLOW = new ArrayList<>();
    private static final Map<String, SkuDetails> DETAILS = new HashMap<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test entry point: the next flow for sku is paid with a new purchase (generated order id and token), and the
     * store knows the sku's details; call it on the main thread.
     */
    public static Purchase givePurchaseForTest(String sku, String skuType, String price, String currency) {
        Random random = new Random();
        String orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        String token = UUID.randomUUID().toString();
        String json = String.format(Locale.US, "{\"orderId\":%s,\"productId\":%s,\"purchaseToken\":%s,\"purchaseTime\":%d}",
                JSONObject.quote(orderId), JSONObject.quote(sku), JSONObject.quote(token), System.currentTimeMillis());
        Purchase purchase = new Purchase(orderId, sku, token, json, skuType);
        PAID_IN_NEXT_FLOW.add(purchase);
        DETAILS.put(sku, new SkuDetails(skuType, price, currency));
        return purchase;
    }

    private static List<Purchase> owned(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            if (purchase.type.equals(skuType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always OK on the next main-looper turn, with no service to bind; the library can also
        // report the service unavailable or disconnected.
        post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<Purchase> list = owned(skuType);
        post(() -> historyListener.onPurchaseHistoryResponse(BillingResponse.OK, list));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, owned(skuType));
    }

    /** Pays only what a test's own call gave for this sku, which the store then owns; otherwise the user cancels. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        for (Purchase purchase : PAID_IN_NEXT_FLOW) {
            if (purchase.getSku().equals(params.sku) && purchase.type.equals(params.skuType)) {
                bought = purchase;
            }
        }
        if (bought != null) {
            PAID_IN_NEXT_FLOW.remove(bought);
            OWNED.add(bought);
        }
        final List<Purchase> list = bought == null ? null : Collections.singletonList(bought);
        // Without a purchase given for this sku no store screen appears and USER_CANCELED comes
        // back with a null list, where the library shows Google Play's purchase UI.
        post(() -> listener.onPurchasesUpdated(list == null ? BillingResponse.USER_CANCELED : BillingResponse.OK, list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList) {
            SkuDetails details = DETAILS.get(sku);
            if (details != null && details.getType().equals(params.skuType)) {
                list.add(details);
            }
        }
        post(() -> detailsListener.onSkuDetailsResponse(BillingResponse.OK, list));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final int code = OWNED.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken))
                ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        post(() -> consumeListener.onConsumeResponse(code, purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
