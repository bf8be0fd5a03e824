/*
 * Shows the detail screen for the book named by the "book_id" intent extra and handles its three
 * server actions: toggling collection, buying then playing, and resetting progress. Each onResume
 * calls loadDetail, which reads locally saved progress through DownloadHelper, posts it to
 * /Book/detail, stores the reply in bookDetail and then fills the views. The like and play
 * handlers read bookDetail, so they do nothing until the first reply has arrived. Play posts to
 * /Book/buy and then opens payment, stops, or starts PrepareGameActivity with the download URL and
 * a file name built from the book id, chapter and update time. Reset deletes local progress, tells
 * the server, then reloads.
 */
package com.sysator.android.bookdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.core.api.ApiRequest;
import com.app.common.core.util.UrlRouter;
import com.base.lib.core.util.ImageUtils;
import com.sysator.android.R;
import com.sysator.android.bookdetail.model.BookDetail;
import com.sysator.android.bookdetail.model.BuyResult;
import com.sysator.android.common.AccountManager;
import com.sysator.android.common.BaseActivity;
import com.sysator.android.common.download.DownloadHelper;
import com.sysator.android.common.model.NovelOrderState;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.fenvedor.android.PrepareGameActivity;

import platform.http.handler.DataHandler;
import platform.http.handler.ResultHandler;

/**
 * The book detail activity.
 */

public class BookDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the launching intent's "book_id" extra and sent as novel_id in every request on
     * this screen.
     */
    private String bookId;
    /**
     * The last reply from /Book/detail. It is null until the first reply, and the like and play
     * handlers return early while it is null.
     */
    private BookDetail bookDetail;
    private ImageView coverImageView;
    private TextView bookNameView;
    private TextView progressTextView;
    private ImageView likeButton;
    private ImageView commentButton;
    private ImageView resetButton;
    private TextView introductionView;
    private TextView playButtonTextView;
    private TextView playButtonPriceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookId = getIntent().getStringExtra("book_id");

        setContentView(R.layout.book_detail_activity);

        coverImageView = findViewById(R.id.cover_image_ivew);
        bookNameView = findViewById(R.id.book_name_text_view);
        progressTextView = findViewById(R.id.progress_text_view);

        likeButton = findViewById(R.id.like_button);
        likeButton.setOnClickListener(this);

        commentButton = findViewById(R.id.comment_button);
        commentButton.setOnClickListener(this);

        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(this);

        introductionView = findViewById(R.id.introduction_text_view);

        findViewById(R.id.play_button).setOnClickListener(this);

        playButtonTextView = findViewById(R.id.play_button_text_view);
        playButtonPriceView = findViewById(R.id.play_button_price_view);

        findViewById(R.id.close_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, not only at creation, so each time the request
        // carries the progress saved locally at that moment.
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                finish();
                break;
            case R.id.like_button:
                if (bookDetail == null) {
                    return;
                }
                // Flips the collected flag: 1 becomes 0 and any other value becomes 1. The local
                // flag and the icon change only in success(), so a failed request leaves both as
                // they were.
                final int newCollect = (bookDetail.collect == 1) ? 0 : 1;
                Map<String, String> collectParams = new HashMap<>();
                collectParams.put("novel_id", bookId);
                collectParams.put("is_collect", newCollect + "");
                new ApiRequest("/Book/set_collect").post(
                        collectParams, new ResultHandler() {
                            @Override
                            public void success() {
                                bookDetail.collect = newCollect;
                                updateLikeButton();
                            }
                        });
                break;
            case R.id.play_button:
                if (bookDetail == null) {
                    return;
                }
                Map<String, String> buyParams = new HashMap<>();
                buyParams.put("novel_id", bookId);
                // Sends the chapter number from the last detail reply.
                buyParams.put("order_num", bookDetail.orderNum);
                new ApiRequest("/Book/buy").post(
                        buyParams, new DataHandler<BuyResult>() {
                            @Override
                            public void onData(@NonNull BuyResult buyResult) {
                                // A showPay of 1 opens payment with an empty parameter map and
                                // stops. After that, an empty content means there is no download
                                // URL, so nothing happens.
                                if (buyResult.showPay == 1) {
                                    UrlRouter.pay(BookDetailActivity.this, new HashMap<String, String>());
                                    return;
                                }

                                if (TextUtils.isEmpty(buyResult.content)) {
                                    return;
                                }

                                // 先检查是否已经完结且已玩到该章节
                                final NovelOrderState orderState = DownloadHelper.loadProgress(bookId);
                                // Play is blocked only when saved progress is on the same chapter
                                // the server reports and is marked done. For example, saved
                                // orderNum "12", detail orderNum "12" and isDone 1 shows the
                                // toast, while saved "11" goes on to launch.
                                if (orderState != null) {
                                    if (orderState.orderNum != null && // 章次和最新也要相等
                                            orderState.orderNum.equals(bookDetail.orderNum) &&
                                            orderState.isDone == 1) {
                                        UrlRouter.toast(BookDetailActivity.this, "恭喜您已玩至遊戲最新進度，可考慮重置此書再玩壹次呦！");
                                        return;
                                    }
                                }

                                // Starts a background account refresh; the game launches without
                                // waiting for it.
                                AccountManager.getInstance().refreshUserInfo();

                                final Intent intent = new Intent(BookDetailActivity.this, PrepareGameActivity.class);
                                intent.putExtra("book_id", bookId);
                                intent.putExtra("order_num", bookDetail.orderNum);
                                intent.putExtra(PrepareGameActivity.PARAM_KEY_COVER, bookDetail.picUrl);
                                intent.putExtra(PrepareGameActivity.PARAM_KEY_URL, buyResult.content);
                                // The file name is a folder for the book plus chapter and update
                                // time. Book "7", chapter "12" and updateTime 1500 give
                                // "7/12_1500.zip" where the separator is "/". A newer update time
                                // gives a new name.
                                intent.putExtra(PrepareGameActivity.PARAM_KEY_FILE_NAME, bookId + File.separator + bookDetail.orderNum + "_" + buyResult.updateTime + ".zip");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                break;
            case R.id.reset_button:
                // The dialog is shown before its confirm listener is attached. The confirm view is
                // only looked up in the dialog's onCreate, which show() triggers, and would be
                // null if the listener were set earlier.
                final ResetReadProgressDialog dialog = new ResetReadProgressDialog(this);
                dialog.show();
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Local progress is deleted before the server call, so it is gone even if
                        // the reset request fails. The dialog then stays open, because only
                        // success() dismisses it.
                        DownloadHelper.deleteProgress(bookId);

                        Map<String, String> resetParams = new HashMap<>();
                        resetParams.put("novel_id", bookId);
                        new ApiRequest("/Book/reset_game").post(
                                resetParams, new ResultHandler() {
                                    @Override
                                    public void success() {
                                        dialog.dismiss();
                                        UrlRouter.toast(BookDetailActivity.this, "作品重置成功。");
                                        // Reloads the detail so the screen shows the state after
                                        // the reset.
                                        loadDetail();
                                    }
                                });
                    }
                });
                break;
        }
    }

    /**
     * Sends local progress only when it belongs to this book; otherwise order_num is empty and
     * is_next is "0". For example, saved progress for novel "7" at chapter "12" with isDone 1,
     * opened on book "7", sends order_num "12" and is_next "1".
     */
    private void loadDetail() {

        // 获取章节信息以显示来标记是否已完结
        String orderNum = "";
        final NovelOrderState orderState = DownloadHelper.loadProgress(bookId);
        int isDone = 0;
        if (orderState != null && bookId != null && bookId.equals(orderState.novelId)) {
            orderNum = orderState.orderNum;
            isDone = orderState.isDone;
        }

        Map<String, String> params = new HashMap<>();
        params.put("novel_id", bookId);
        params.put("order_num", orderNum);
        params.put("is_next", "" + isDone);
        new ApiRequest("/Book/detail").post(params, new DataHandler<BookDetail>() {
            @Override
            public void onData(@NonNull BookDetail bookDetail) {
                // Stored before the views are filled, so the like and play handlers work from this
                // point on.
                BookDetailActivity.this.bookDetail = bookDetail;

                ImageUtils.load(coverImageView, bookDetail.picUrl);
                bookNameView.setText(bookDetail.novelName);
                // Chapter "3" of count "10" with done 1 shows "3/10" followed by the finished
                // label. Any other done value shows the ongoing label.
                progressTextView.setText(String.format(Locale.getDefault(),
                        "當前進度：%s/%s  %s", bookDetail.orderNum, bookDetail.count, (bookDetail.done == 1) ? "已完結" : "連載中"));

                updateLikeButton();

                introductionView.setText(bookDetail.summary);

                playButtonTextView.setText("去玩");
                // A payStatus of 0 shows the price. Any other value hides it with INVISIBLE, which
                // keeps its layout space.
                if (bookDetail.payStatus == 0) { // 表示未支付
                    playButtonPriceView.setText(bookDetail.price+"");
                    playButtonPriceView.setVisibility(View.VISIBLE);
                } else {
                    playButtonPriceView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing before the first detail reply. A collect of 1 shows the liked icon and any
     * other value shows the unliked one.
     */
    private void updateLikeButton() {
        if (bookDetail == null) {
            return;
        }
        if (bookDetail.collect == 1) {
            likeButton.setImageResource(R.drawable.like_button_like);
        } else {
            likeButton.setImageResource(R.drawable.like_button_dislike);
        }
    }
}
