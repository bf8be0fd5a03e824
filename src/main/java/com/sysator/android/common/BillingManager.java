/*
 * Connects to Google Play Billing, starts purchase flows, and sends each purchase receipt to the
 * server before recording it as handled. Both connect() and launchPurchase() build the shared
 * BillingClient on demand with this object as its purchase listener, so results of a purchase flow
 * come back through onPurchasesUpdated. Every path, whether a startup query, a pre-purchase
 * history check or a purchase update, funnels into verifyPurchase. That method skips purchases
 * already recorded, posts the receipt, consumes in-app items, then marks them processed. Processed
 * keys live both in memory and in PreferenceStore under LOCK, so they also hold across restarts.
 */
package com.sysator.android.common;

import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.app.common.core.api.ApiRequest;
import com.app.common.core.util.UrlRouter;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.sysator.android.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import platform.http.handler.ResultHandler;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Created lazily by getInstance on its first call; every later call returns this same object.
     */
    private static BillingManager INSTANCE = null;

    /**
     * Guards the in-memory processed sets together with their persisted copies, so that a check
     * and a record never interleave.
     */
    private static final Object LOCK = new Object();
    private static final String PURCHASE_TOKEN_SET_KEY = "google_play_billing_processed_purchase_token_set";
    private static final String ORDER_ID_SET_KEY = "google_play_billing_processed_order_id_set";
    /**
     * Purchase tokens of non-renewing purchases handled during this run. The set starts empty, so
     * isProcessed also has to consult the stored set.
     */
    private final Set<String> processedTokens = new HashSet<>();
    private final Set<String> processedOrderIds = new HashSet<>();

    private BillingClient billingClient;
    /**
     * Set to true on the first successful setup. Connections after that read the cached purchases
     * instead of the network history.
     */
    private boolean restoreDone=false;
    /**
     * Time in milliseconds of the last onPurchasesUpdated call that was not dropped by the
     * 3-second window.
     */
    private long lastEventTime=0;

    private AppEventsLogger appEventsLogger;

    /**
     * Creation is lazy, so nothing touches billing until a caller first asks for the instance.
     */
    public static BillingManager getInstance() {
        if(null==INSTANCE){
            INSTANCE=new BillingManager();
        }
        return INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain a BillingManager.
     */
    private BillingManager(){
    }

    /**
     * Opens the billing connection and, once setup reports OK, re-checks owned purchases of both
     * in-app and subscription types.
     */
    public void connect(){
        // The client is built only once and is shared with launchPurchase, so the listener
        // registered here is the one that receives every purchase update.
        if(null==billingClient){
            billingClient = BillingClient.newBuilder(Application.getInstance().getApplicationContext())
                    .setListener(this)
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if(responseCode== BillingClient.BillingResponse.OK){
                    // the first successful connection also queries the purchase history
                    if(!restoreDone){
                        restoreDone=true;
                        queryPurchases(true, BillingClient.SkuType.INAPP);
                        queryPurchases(true, BillingClient.SkuType.SUBS);
                    }
                    else {
                        // Later connections use the synchronous local query, which returns the
                        // purchases the store app currently holds rather than the full history.
                        queryPurchases(false, BillingClient.SkuType.INAPP);
                        queryPurchases(false, BillingClient.SkuType.SUBS);
                    }

                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


    }

    /**
     * Fetches purchases of one SKU type and passes each to verifyPurchase. A non-OK response, a
     * null result or an empty list does nothing.
     */
    private void queryPurchases(boolean fromNetwork, String skuType) {
        if(fromNetwork){
            // The history call is asynchronous, so verification happens later on the callback.
            billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                    if(responseCode != BillingClient.BillingResponse.OK){
                        return;
                    }
                    if(null!=purchasesList&&purchasesList.size()>0){
                        for(Purchase purchase : purchasesList){
                            verifyPurchase(purchase,skuType);
                        }
                    }
                }
            });
        }
        else {
            // Synchronous call that runs on the caller's thread, here the setup-finished callback.
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            if(null==result){
                return;
            }
            if(result.getResponseCode() != BillingClient.BillingResponse.OK){
                return;
            }
            List<Purchase> purchasesList = result.getPurchasesList();
            if(null!=purchasesList&&purchasesList.size()>0){
                for(Purchase purchase : purchasesList){
                    verifyPurchase(purchase,skuType);
                }
            }
        }
    }

    /**
     * Connects and then starts the Play purchase screen for skuId. skuType must be the literal
     * "inapp" or "subs"; any other value only hides the dialog and starts no flow.
     */
    public void launchPurchase(final BaseActivity activity, final String skuId, final String skuType) {
        if(null==billingClient){
            billingClient = BillingClient.newBuilder(Application.getInstance().getApplicationContext())
                    .setListener(this)
                    .build();
        }
        // The dialog stays up until connection setup reports back. It is hidden for both a success
        // and a failure code.
        activity.showLoadingDialog();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int setupCode) {
                activity.hideLoadingDialog();
                if(setupCode == BillingClient.BillingResponse.OK){
                    // Before an in-app purchase, past purchases are fetched and verified so that
                    // ones the server accepts get consumed. The flow starts only after the history
                    // call returns OK; any other code goes to handleResponseCode and no flow is
                    // started.
                    if("inapp".equals(skuType)){
                        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                                if(responseCode != BillingClient.BillingResponse.OK){
                                    handleResponseCode(responseCode);
                                    return;
                                }
                                if(null!=purchasesList&&purchasesList.size()>0){
                                    for(Purchase purchase : purchasesList){
                                        verifyPurchase(purchase,skuType);
                                    }
                                }
                                BillingFlowParams params = BillingFlowParams
                                        .newBuilder()
                                        .setSku(skuId)
                                        .setType(BillingClient.SkuType.INAPP)
                                        .build();
                                billingClient.launchBillingFlow(activity, params);
                            }
                        });
                    }
                    else if("subs".equals(skuType)){
                        // Subscriptions skip the history check and open the purchase screen
                        // straight away.
                        BillingFlowParams params = BillingFlowParams
                                .newBuilder()
                                .setSku(skuId)
                                .setType(BillingClient.SkuType.SUBS)
                                .build();
                        billingClient.launchBillingFlow(activity, params);
                    }
                }
                else {
                    handleResponseCode(setupCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Shows a fixed failure toast whenever the billing service drops the connection.
                UrlRouter.toast(Application.getInstance(),String.format(Locale.getDefault(),"\u652f\u4ed8\u5931\u6557"));
            }
        });
    }

    /**
     * Receives the outcome of every purchase flow that goes through this client. Each purchase's
     * type is learned from its SKU details and then verified, and handleResponseCode reports the
     * overall code.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // ignore updates arriving within 3 seconds of the previous one
        if(System.currentTimeMillis()-lastEventTime<3000l){
            return;
        }
        // The timestamp is taken before the purchases are processed, so the window counts from the
        // start of this call.
        lastEventTime=System.currentTimeMillis();
        if(responseCode== BillingClient.BillingResponse.OK && null!=purchases){
            for(int i=0;i<purchases.size();i++){
                final Purchase purchase = purchases.get(i);
                // Holds a single SKU, so each details query describes only this purchase.
                List<String> skuList = new ArrayList<>();
                skuList.add(purchase.getSku());
                SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
                        if(responseCode==BillingClient.BillingResponse.OK && null!=list && list.size()>0){
                            // The type comes from the returned details, which lets verifyPurchase
                            // choose between consuming the purchase and only marking it.
                            verifyPurchase(purchase,list.get(0).getType());

                            // splits the price text into currency symbol and numeric amount
                            Pattern pricePattern=Pattern.compile("^([^0-9\\.]*)([0-9\\.]*)$");
                            for (SkuDetails item:list
                                 ) {
                                // For example, "$4.99" matches as "$" and "4.99", and 4.99 is sent
                                // as the price. Text that contains a comma, such as "1,200", fails
                                // to match and the listener returns without sending an event.
                                Matcher matcher=pricePattern.matcher(item.getPrice());
                                if(!matcher.matches()){
                                    return;
                                }
                                Tracker.sendEvent(new Tracker.Event(6)
                                .setPrice(Double.valueOf(matcher.group(2)))
                                .setCurrency(item.getPriceCurrencyCode())
                                .setName(purchase.getSku())
                                .setGooglePlayReceipt(purchase.getOriginalJson(),purchase.getSignature()));
                            }
                        }
                    }
                };
                // The same SKU is queried as both INAPP and SUBS with one shared listener. Only
                // the query for its real type is expected to return details, and that result
                // drives verification and tracking.
                SkuDetailsParams skuParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build();
                billingClient.querySkuDetailsAsync(skuParams, skuDetailsListener);
                skuParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(skuList).build();
                billingClient.querySkuDetailsAsync(skuParams, skuDetailsListener);
            }
        }
        // Runs for every update that passes the time window, including OK, so successes and
        // cancellations are logged here as well.
        handleResponseCode(responseCode);
    }

    /**
     * Skips null purchases and purchases already marked processed. It then posts the receipt and,
     * only in success(), consumes or marks the purchase.
     */
    private void verifyPurchase(final Purchase purchase, final String skuType) {
        if(null==purchase||isProcessed(purchase)){
            return;
        }
        Map<String,String> params=new HashMap<>();
        // Drops the first character of purchase.getOriginalJson() and prefixes a JSON fragment with an
        // empty pid, so getOriginalJson() is expected to start with "{".
        params.put("receipt",String.format(Locale.getDefault(),"{\"pid\":\"%s\",%s","",purchase.getOriginalJson().substring(1)));
        // Only success() is handled, so a purchase the server does not accept stays unmarked and
        // is sent again on the next query. For example, an original JSON of {"a":1} is posted as
        // {"pid":"","a":1}.
        new ApiRequest("/check_pay/google_pay").post(params, new ResultHandler(){
            @Override
            public void success() {
                // In-app items are consumed so they can be bought again. They are marked processed
                // only after Play confirms the consumption.
                if("inapp".equals(skuType)){
                    billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String s) {
                            // ITEM_NOT_OWNED is treated as done, because it means there is nothing
                            // left to consume for that token.
                            if(responseCode== BillingClient.BillingResponse.OK ||
                                    responseCode== BillingClient.BillingResponse.ITEM_NOT_OWNED){
                                markProcessed(purchase);
                            }
                        }
                    });
                }
                else {
                    markProcessed(purchase);
                }
                // The event is posted as soon as the server accepts the purchase, without waiting
                // for the asynchronous consume to finish.
                EventBus.getDefault().post(new PayResultEvent(0));
            }
        });
    }

    /**
     * Sends a GOOGLE_PAY analytics event whose result is succeeded, canceled or failed. Only the
     * failure case also shows a toast to the user.
     */
    private void handleResponseCode(int responseCode){
        if(responseCode== BillingClient.BillingResponse.OK){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("result", "succeeded");
            MobclickAgent.onEvent(Application.getInstance().getApplicationContext(), "GOOGLE_PAY", map);
        }
        else  if(responseCode == BillingClient.BillingResponse.USER_CANCELED){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("result", "canceled");
            MobclickAgent.onEvent(Application.getInstance().getApplicationContext(), "GOOGLE_PAY", map);
        }
        else {
            // The toast shows a fixed text with the code appended, and the analytics value takes
            // the form "failed:" plus the code, for example "failed:3".
            UrlRouter.toast(Application.getInstance(),String.format(Locale.getDefault(),"\u652f\u4ed8\u5931\u6557\uff1a%d",responseCode));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("result", "failed:"+responseCode);
            MobclickAgent.onEvent(Application.getInstance().getApplicationContext(), "GOOGLE_PAY", map);
        }
    }

    /**
     * Checks the in-memory set first, then the persisted set. Non-renewing purchases are keyed by
     * purchase token; auto-renewing ones by order id.
     */
    private boolean isProcessed(Purchase purchase){
        // Because the memory sets start empty on each launch, the persisted set is what catches
        // purchases handled in earlier runs.
        synchronized (LOCK) {
            if (!purchase.isAutoRenewing()) {
                if (processedTokens.contains(purchase.getPurchaseToken())) {
                    return true;
                } else {
                    Set<String> tokens = PreferenceStore.getStringSet(PURCHASE_TOKEN_SET_KEY);
                    return tokens.contains(purchase.getPurchaseToken());
                }
            }
            if (processedOrderIds.contains(purchase.getOrderId())) {
                return true;
            } else {
                Set<String> tokens = PreferenceStore.getStringSet(ORDER_ID_SET_KEY);
                return tokens.contains(purchase.getOrderId());
            }
        }
    }

    /**
     * Records the purchase in memory and in storage under the key that isProcessed uses for the
     * same auto-renewing state, so the two methods must stay in step.
     */
    private void markProcessed(Purchase purchase){
        synchronized (LOCK) {
            if(!purchase.isAutoRenewing()) {
                processedTokens.add(purchase.getPurchaseToken());
                Set<String> tokens = PreferenceStore.getStringSet(PURCHASE_TOKEN_SET_KEY);
                // A copy is edited because the set returned by SharedPreferences must not be
                // modified. Holding LOCK over the whole read, copy and write keeps two callbacks
                // from each overwriting the other's addition.
                Set<String> updatedTokens = new HashSet<>(tokens);
                updatedTokens.add(purchase.getPurchaseToken());
                PreferenceStore.putStringSet(PURCHASE_TOKEN_SET_KEY, updatedTokens);

            }
            else {
                processedOrderIds.add(purchase.getOrderId());
                Set<String> tokens = PreferenceStore.getStringSet(ORDER_ID_SET_KEY);
                Set<String> updatedTokens = new HashSet<>(tokens);
                updatedTokens.add(purchase.getOrderId());
                PreferenceStore.putStringSet(ORDER_ID_SET_KEY, updatedTokens);
            }
        }
    }

}
