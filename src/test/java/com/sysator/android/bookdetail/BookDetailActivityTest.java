/*
 * Drives the book detail screen against the base class's server, opening it through the app's own
 * URL route instead of a direct intent. openDetail and play are public and static so
 * PrepareGameActivityTest can reuse them. Each test pairs them with LoveInterface.setReadProgress
 * and a pause/resume cycle so the screen reloads after a chapter is played, then checks the price,
 * the progress text, toasts and the next started activity.
 */
package com.sysator.android.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.core.util.UrlRouter;
import com.sysator.android.AppTestBase;
import com.sysator.android.R;
import com.sysator.android.common.AccountManager;
import com.sysator.android.common.download.DownloadHelper;
import com.sysator.android.recharge.RechargeActivity;

import org.fenvedor.android.LoveInterface;
import org.fenvedor.android.PrepareGameActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookDetailActivityTest extends AppTestBase {

    /** Opens the detail through the home screen's route, as a new guest at first. */
    public static ActivityController<BookDetailActivity> openDetail(String novelId) {
        // The route needs a session, so the account is refreshed first and the wait holds until a
        // non-empty token has come back.
        AccountManager.getInstance().refreshUserInfo();
        waitUntil(() -> !AccountManager.getInstance().getToken().isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        UrlRouter.route(app, "tantan://detail?novel_id=" + novelId);
        // UrlRouter.route only starts an activity, so the controller is built from that started
        // intent and the screen gets the same extras the route puts in.
        ActivityController<BookDetailActivity> controller = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The progress line begins with its fixed prefix only after the book has loaded, so
        // returning earlier would hand tests an empty screen.
        waitUntil(() -> text(controller.get(), R.id.progress_text_view).startsWith("當前進度"));
        return controller;
    }

    public static Intent play(BookDetailActivity activity) {
        activity.findViewById(R.id.play_button).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes each intent off the queue, so the one that ends the wait is
        // kept in the one-slot array, which the lambda can write to although it could not reassign
        // a local variable.
        waitUntil(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(BookDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheBookAndTogglesLike() {
        BookDetailActivity a = openDetail("101").get();
        assertEquals("燈塔守望者", text(a, R.id.book_name_text_view));
        assertEquals("當前進度：1/3  已完結", text(a, R.id.progress_text_view));
        assertTrue(text(a, R.id.introduction_text_view).startsWith("海邊小鎮"));
        // The price on the play button for book 101, which later asks to recharge once the balance
        // is spent.
        assertEquals("30", text(a, R.id.play_button_price_view));
        ImageView cover = a.findViewById(R.id.cover_image_ivew);
        // The cover loads asynchronously, so its drawable is still null right after setup.
        waitUntil(() -> cover.getDrawable() != null);
        ImageView like = a.findViewById(R.id.like_button);
        // icon reads the resource id the drawable was built from, so the like state is checked
        // without comparing images.
        assertEquals(R.drawable.like_button_dislike, icon(like));
        like.performClick();
        waitUntil(() -> icon(like) == R.drawable.like_button_like);
        // the server keeps it
        assertEquals(R.drawable.like_button_like, icon(openDetail("101").get().findViewById(R.id.like_button)));
    }

    @Test
    public void resetAsksThenClearsTheProgressAndThePurchase() {
        ActivityController<BookDetailActivity> c = openDetail("103");
        // Playing first buys the chapter; the started intent is not needed here.
        play(c.get());
        LoveInterface.setReadProgress("{\"novelId\":\"103\",\"orderNum\":\"1\",\"isDone\":1}");
        View price = c.get().findViewById(R.id.play_button_price_view);
        // The pause/resume cycle makes the screen reload the book with the new progress, and a
        // hidden price then shows the chapter is owned.
        c.pause().resume();
        waitUntil(() -> price.getVisibility() == View.INVISIBLE);
        c.get().findViewById(R.id.reset_button).performClick();
        // The reset button only opens a confirmation dialog; nothing is cleared until its confirm
        // button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_button).performClick();
        waitUntil(() -> "作品重置成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // loadProgress gives null for a book with no saved progress.
        assertNull(DownloadHelper.loadProgress("103"));
        // The price showing again means the purchase was cleared together with the progress.
        waitUntil(() -> price.getVisibility() == View.VISIBLE);
    }

    @Test
    public void playBuysChaptersUntilTheEgoldIsSpent() {
        ActivityController<BookDetailActivity> c = openDetail("102");
        Intent prepare = play(c.get());
        // The first play of book 102 starts PrepareGameActivity with chapter 1's zip name.
        assertEquals(PrepareGameActivity.class.getName(), prepare.getComponent().getClassName());
        assertEquals("102/1_1579000000.zip", prepare.getStringExtra("file_name"));
        // chapter 1 done: the next load offers chapter 2
        LoveInterface.setReadProgress("{\"novelId\":\"102\",\"orderNum\":\"1\",\"isDone\":1}");
        c.pause().resume();
        // With chapter 1 done, the progress line reads 2/2 for this two-chapter book.
        waitUntil(() -> text(c.get(), R.id.progress_text_view).startsWith("當前進度：2/2"));
        assertEquals("102/2_1579000000.zip", play(c.get()).getStringExtra("file_name"));
        // the latest chapter done: only a toast
        LoveInterface.setReadProgress("{\"novelId\":\"102\",\"orderNum\":\"2\",\"isDone\":1}");
        // Clicked directly instead of through play, which would wait forever because no activity
        // is expected to start.
        c.get().findViewById(R.id.play_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜您已玩至遊戲最新進度"));
        assertNull(shadowOf(c.get().getApplication()).getNextStartedActivity());
        // the 100 egold are spent: another book asks to recharge
        Intent recharge = play(openDetail("101").get());
        // Book 101 costs 30, and after the two chapters of 102 the test expects the balance no
        // longer to cover it, so play starts RechargeActivity.
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
    }
}
