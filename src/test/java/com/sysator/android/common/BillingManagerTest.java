/*
 * Checks that BillingManager credits a purchase that was paid but whose result never reached the
 * app, once a fresh instance connects, and that a failing response code becomes a toast. The test
 * object itself subscribes to EventBus to count PayResultEvent posts.
 */
package com.sysator.android.common;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.sysator.android.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class BillingManagerTest extends AppTestBase {

    /**
     * Holds every PayResultEvent delivered while this test object is registered.
     */
    private final List<PayResultEvent> events = new ArrayList<>();

    /**
     * This EventBus finds subscriber methods by their onEvent name prefix; the MainThread variant
     * is delivered on the main thread.
     */
    public void onEventMainThread(PayResultEvent event) {
        events.add(event);
    }

    @Test
    public void restoresOwnedPurchaseOnceAtStart() throws Exception {
        AccountManager.getInstance().refreshUserInfo();
        waitUntil(() -> AccountManager.getInstance().getAccountInfo().egold == 100);
        Purchase purchase = BillingClient.givePurchaseForTest("egold_300", "inapp", "$4.99", "USD");
        // paid in a flow whose result the app never got
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((code, purchases) -> { }).build()
                .launchBillingFlow(null, BillingFlowParams.newBuilder().setSku("egold_300").setType("inapp").build());
        // Registering only after the lost flow means the one counted event comes from the restore
        // at connect.
        EventBus.getDefault().register(this);
        // a new process: a new manager, connected as Application.onCreate does
        Field instance = BillingManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Clearing the static INSTANCE field makes getInstance build a new manager, as a restarted
        // process would.
        instance.set(null, null);
        BillingManager.getInstance().connect();
        waitUntil(() -> PreferenceStore.getStringSet("google_play_billing_processed_purchase_token_set")
                .contains(purchase.getPurchaseToken()));
        assertEquals(1, events.size());
        AccountManager.getInstance().refreshUserInfo();
        // The balance rises from 100 to 400, the 300 egold of the restored purchase.
        waitUntil(() -> AccountManager.getInstance().getAccountInfo().egold == 400);
    }

    @Test
    public void failingBillingCodeShowsToast() {
        BillingManager.getInstance().onPurchasesUpdated(6, null);
        // The toast text carries the raw response code passed in.
        assertEquals("支付失敗：6", ShadowToast.getTextOfLatestToast());
    }
}
