/*
 * Covers the rewarded-video row of the home screen and the drawer's two sign-in buttons. startHome
 * waits for the guest balance, and login clicks a button and feeds a chosen result back through
 * the shadow activity as if the login screen had returned. assertLoggedIn then checks the drawer
 * and the stored token.
 */
package com.sysator.android.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.sysator.android.AppTestBase;
import com.sysator.android.R;
import com.sysator.android.common.AccountManager;
import com.sysator.android.common.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdAndSignInTest extends AppTestBase {

    private MainActivity activity;

    /** Starts the home screen and waits for the guest account with its daily sign-in reward. */
    private void startHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 120 is the guest's 100 plus the daily sign-in reward of 20 shown in the home popup.
        waitUntil(() -> "120".equals(text(R.id.balance_text_view)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a drawer login button and hands the login screen's result back to the home screen. */
    private void login(int button, int resultCode, Intent result) {
        activity.findViewById(button).performClick();
        // The login screen is started for result, and receiveResult delivers resultCode and the
        // extras to the home screen under that intent's request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                resultCode, result);
    }

    private void assertLoggedIn(String name) {
        waitUntil(() -> activity.findViewById(R.id.drawer_logout_button).getVisibility() == View.VISIBLE);
        assertEquals(name, text(R.id.drawer_user_name_text_view));
        // The token must also have been written to preferences under account_token.
        assertEquals(AccountManager.getInstance().getToken(), PreferenceStore.getString("account_token", ""));
    }

    @Test
    public void rewardedAdCreditsUntilUsedUp() {
        startHome();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).scrollToPosition(2);
        // Scrolling brings the third row, the ad, into the layout; until then the ad view is not
        // found.
        waitUntil(() -> activity.findViewById(R.id.adv_image_view) != null);
        // Three ads credit 10 each, so 120 becomes 130, 140 and then 150.
        for (int balance = 130; balance <= 150; balance += 10) {
            activity.findViewById(R.id.adv_image_view).performClick();
            String expected = "" + balance;
            waitUntil(() -> expected.equals(text(R.id.balance_text_view)));
        }
        // Each credit opens a popup whose title names the reward.
        assertEquals("看視頻獎勵 +10 鑽石", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.title_text_view)).getText().toString());
        // A fourth tap is refused with the used-up toast and no credit.
        activity.findViewById(R.id.adv_image_view).performClick();
        waitUntil(() -> "當前看視頻得鑽石獎勵機會已用完，歡迎明天再來".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapLoadsTheAdAgainAfterAFailedLoad() {
        // The setting is cleared in finally so later tests load ads normally even if an assertion
        // here throws.
        RewardedVideoAd.failLoadsForTest(2);
        try {
            startHome();
            ((RecyclerView) activity.findViewById(R.id.recycler_view)).scrollToPosition(2);
            waitUntil(() -> activity.findViewById(R.id.adv_image_view) != null);
            activity.findViewById(R.id.adv_image_view).performClick();
            // While no ad is loaded, a tap shows this toast instead of playing.
            waitUntil(() -> "我們正在很努力的為您獲取廣告!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            RewardedVideoAd.failLoadsForTest(null);
        }
        activity.findViewById(R.id.adv_image_view).performClick();
        // The tap after the failures loads the ad again and credits 10, from 120 to 130.
        waitUntil(() -> "130".equals(text(R.id.balance_text_view)));
    }

    @Test
    public void googleSignIn() {
        startHome();
        login(R.id.drawer_login_google_button, Activity.RESULT_CANCELED, null);
        // A cancelled result becomes a toast with the sign-in status code and message.
        assertEquals("Login failed: 12501: sign-in cancelled", ShadowToast.getTextOfLatestToast());
        login(R.id.drawer_login_google_button, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-1").putExtra("display_name", "Ann G"));
        assertLoggedIn("Ann G");
    }

    @Test
    public void facebookSignIn() {
        startHome();
        // The picture URL points at the base class's local server, so the avatar download stays on
        // this machine.
        login(R.id.drawer_login_facebook_button, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "f-1").putExtra("name", "Bo F")
                        .putExtra("picture_url", "http://127.0.0.1:" + server.getPort() + "/pic/f-1.png"));
        assertLoggedIn("Bo F");
    }
}
