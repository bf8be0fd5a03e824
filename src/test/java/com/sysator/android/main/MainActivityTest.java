package com.sysator.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.core.AppConfig;
import com.example.library.banner.BannerLayout;
import com.sun.net.httpserver.HttpServer;
import com.sysator.android.AppTestBase;
import com.sysator.android.R;
import com.sysator.android.bookdetail.BookDetailActivity;
import com.sysator.android.common.AccountManager;
import com.sysator.android.common.PreferenceStore;
import com.sysator.android.common.WebShellActivity;
import com.sysator.android.privacypolicy.PrivacyPolicyActivity;
import com.sysator.android.recharge.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * Exercises the home screen: the rows and the sign-in popup for a new guest, parsing of the
 * account refresh, the load-failed view and its reload, and the drawer's rename, links, login and
 * logout. start marks the privacy policy as agreed so MainActivity opens directly. Two tests point
 * AppConfig.currentApiHost at a local HttpServer or at a closed port to control what the app's
 * requests meet.
 */
public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        // Without this flag MainActivity starts PrivacyPolicyActivity first, as
        // PrivacyPolicyActivityTest shows.
        PreferenceStore.putBoolean(PrivacyPolicyActivity.PRIVACY_POLICY_AGREED_KEY, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Drawable avatar(Activity activity) {
        return ((ImageView) activity.findViewById(R.id.drawer_avatar_image_view)).getDrawable();
    }

    private static String started(ShadowActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // activity still queued.
        return activity.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsAccountRowsAndSignInPopup() {
        MainActivity a = start();
        ViewGroup rows = a.findViewById(R.id.recycler_view);
        // 120 is the guest's 100 plus the daily 20 named in the popup checked below; the three
        // rows are the book banner, the recharge banner and the ad.
        waitUntil(() -> text(a, R.id.balance_text_view).equals("120") && rows.getChildCount() == 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sign-in popup is the latest dialog and must be the app's MainDialog, still showing.
        assertTrue(dialog instanceof MainDialog && dialog.isShowing());
        assertEquals("每日簽到獎勵 +20 鑽石", ((TextView) dialog.findViewById(R.id.title_text_view)).getText().toString());
        String uid = AccountManager.getInstance().getAccountInfo().userId;
        assertEquals("Guest " + uid, text(a, R.id.drawer_user_name_text_view));
        assertEquals("UID: " + uid, text(a, R.id.drawer_user_id_text_view));
        // A guest has no picture, so the avatar comes from the avatar_80 resource.
        assertEquals(R.drawable.avatar_80, shadowOf(avatar(a)).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.drawer_login_google_button).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.drawer_logout_button).getVisibility());

        // The banner keeps its cards in its first child, which fills only after the cards load.
        ViewGroup cards = (ViewGroup) ((BannerLayout) rows.getChildAt(0)).getChildAt(0);
        waitUntil(() -> cards.getChildCount() == 3);
        assertEquals("雪落港口", ((TextView) cards.getChildAt(1).findViewById(R.id.text_view)).getText().toString());
        cards.getChildAt(0).findViewById(R.id.image_view).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Card 0 opens book 101, passed in the book_id extra.
        assertEquals("101", detail.getStringExtra("book_id"));
        rows.getChildAt(1).findViewById(R.id.banner_image_view).performClick();
        assertEquals(RechargeActivity.class.getName(), started(shadowOf(a)));
        assertTrue(rows.getChildAt(2).findViewById(R.id.adv_image_view) != null);
    }

    @Test
    public void refreshKeepsTheProfileUserIdWithoutATopLevelOne() throws Exception {
        // The body carries userid only inside user_info and has no top-level one, which is the
        // case this test covers.
        byte[] body = ("{\"code\":0,\"msg\":\"\",\"data\":{\"token\":\"t-42\","
                + "\"user_info\":{\"userid\":\"42\",\"user_name\":\"Ann\"}}}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back below to build the API
        // host.
        HttpServer info = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        info.createContext("/User/info", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // The length sent in the headers must match body.length, and closing the exchange ends
            // the response.
            exchange.close();
        });
        info.start();
        AppConfig.currentApiHost = "127.0.0.1:" + info.getAddress().getPort();
        try {
            AccountManager.getInstance().refreshUserInfo();
            waitUntil(() -> "Ann".equals(AccountManager.getInstance().getAccountInfo().userName));
        } finally {
            // Stopping the server in finally frees the port even when the wait fails.
            info.stop(0);
        }
        assertEquals("42", AccountManager.getInstance().getAccountInfo().userId);
        // The id is also persisted under account_user_id.
        assertEquals("42", PreferenceStore.getString("account_user_id", ""));
    }

    @Test
    public void failedLoadShowsReloadAndReloadRenewsExpiredLogin() throws Exception {
        // setField, from AppTestBase, plants a token the server does not know, so the reload has
        // to log in again.
        setField(AccountManager.class, AccountManager.getInstance(), "token", "forgotten-by-server");
        String host = AppConfig.currentApiHost;
        // The socket closes when the block ends, leaving a port with nothing listening, so every
        // request fails and the failed view shows.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.currentApiHost = "127.0.0.1:" + closed.getLocalPort();
        }
        MainActivity a = start();
        View failed = a.findViewById(R.id.load_failed_view_group);
        waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        // The real host is put back before reload so the second load can succeed.
        AppConfig.currentApiHost = host;
        a.findViewById(R.id.load_failed_reload_button).performClick();
        ViewGroup rows = a.findViewById(R.id.recycler_view);
        waitUntil(() -> rows.getChildCount() == 3 && failed.getVisibility() == View.INVISIBLE);
        // A different token shows the reload replaced the one the server had forgotten.
        assertNotEquals("forgotten-by-server", AccountManager.getInstance().getToken());
    }

    @Test
    public void drawerRenamesUser() {
        MainActivity a = start();
        TextView name = a.findViewById(R.id.drawer_user_name_text_view);
        View editor = a.findViewById(R.id.user_name_edit_view_group);
        EditText edit = a.findViewById(R.id.user_name_edit_text);
        // The name fills in only after the account loads; clicking earlier would open an empty
        // editor.
        waitUntil(() -> name.getText().length() > 0);
        name.performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        // The editor starts with the current name.
        assertEquals(name.getText().toString(), edit.getText().toString());
        a.findViewById(R.id.user_name_discard_button_1).performClick();
        assertEquals(View.INVISIBLE, editor.getVisibility());
        name.performClick();
        edit.setText("Reader");
        a.findViewById(R.id.user_name_confirm_button).performClick();
        // The new name appears only after the rename completes.
        waitUntil(() -> name.getText().toString().equals("Reader"));
    }

    @Test
    public void drawerLinksAndLogout() {
        MainActivity a = start();
        ShadowActivity shadow = shadowOf(a);
        a.findViewById(R.id.drawer_help_button).performClick();
        assertEquals(WebShellActivity.class.getName(), started(shadow));
        a.findViewById(R.id.drawer_privacy_policy_button).performClick();
        assertEquals(WebShellActivity.class.getName(), started(shadow));

        View login = a.findViewById(R.id.drawer_login_google_button);
        // Login is started only once the guest token exists.
        waitUntil(() -> !AccountManager.getInstance().getToken().isEmpty());
        login.performClick();
        // The photo_url points at the API host, so the avatar is downloaded from the test server.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "drawer-logout").putExtra("display_name", "Ann")
                        .putExtra("photo_url", "http://" + AppConfig.currentApiHost + "/pic/ann.png"));
        // A resource id other than avatar_80 shows the photo replaced the default avatar.
        waitUntil(() -> login.getVisibility() == View.INVISIBLE && text(a, R.id.drawer_user_name_text_view).equals("Ann")
                && shadowOf(avatar(a)).getCreatedFromResId() != R.drawable.avatar_80);
        a.findViewById(R.id.drawer_logout_button).performClick();
        waitUntil(() -> login.getVisibility() == View.VISIBLE);
        // After logout the drawer falls back to a guest name.
        assertTrue(text(a, R.id.drawer_user_name_text_view).startsWith("Guest "));
    }
}
