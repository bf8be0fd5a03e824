package com.sysator.android.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.app.common.core.util.UrlRouter;
import com.sysator.android.AppTestBase;
import com.sysator.android.R;
import com.sysator.android.common.AccountManager;
import com.sysator.android.common.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class RechargeActivityTest extends AppTestBase {

    private RechargeActivity activity;
    private RecyclerView rows;

    /** Signs in as a fresh guest and opens tantan://pay; waits for the goods rows. */
    private void openRecharge() {
        AccountManager.getInstance().refreshUserInfo();
        // The fresh guest starts with 100 egold, the base the credits are checked against.
        waitUntil(() -> AccountManager.getInstance().getAccountInfo().egold == 100);
        UrlRouter.route(RuntimeEnvironment.getApplication(), "tantan://pay");
        activity = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        rows = activity.findViewById(R.id.recycler_view);
        // Two goods rows must be laid out before any row is tapped.
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("100", ((TextView) activity.findViewById(R.id.balance_text_view)).getText().toString());
        // The row image keeps a width to height ratio of 2.5.
        assertEquals("2.5", ((ConstraintLayout.LayoutParams) rows.getChildAt(0)
                .findViewById(R.id.image_view).getLayoutParams()).dimensionRatio);
    }

    @Test
    public void paidGoodsIsCreditedAndClosesScreen() {
        openRecharge();
        // The purchase is prepared before the tap so the flow for egold_60 returns it.
        Purchase purchase = BillingClient.givePurchaseForTest("egold_60", "inapp", "$0.99", "USD");
        rows.getChildAt(0).findViewById(R.id.image_view).performClick();
        // 100 plus the 60 bought gives 160, and the screen finishes once the credit is done.
        waitUntil(() -> activity.isFinishing() && AccountManager.getInstance().getAccountInfo().egold == 160);
        // The purchase token is added to the processed-token set in preferences.
        assertTrue(PreferenceStore.getStringSet("google_play_billing_processed_purchase_token_set")
                .contains(purchase.getPurchaseToken()));
    }

    @Test
    public void unpaidGoodsCreditsNothing() {
        openRecharge();
        // No purchase was prepared for this row, so the flow ends canceled, which shows only in
        // the analytics log.
        rows.getChildAt(1).findViewById(R.id.image_view).performClick();
        waitUntil(() -> ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.contains("canceled")));
        assertFalse(activity.isFinishing());
    }
}
