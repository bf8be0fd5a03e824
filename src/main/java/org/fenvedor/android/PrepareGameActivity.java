/*
 * Prepares a game and then launches GameActivity. It unpacks bundled game data into a cache
 * folder, downloads the archive named by the intent unless a copy is already cached, and unpacks
 * that archive into the same folder. It then starts GameActivity with that folder as the intent's
 * data. The work runs on a background thread and pushes progress to the views through
 * updateProgress, which posts to the UI thread. Any exception shows a toast and closes the
 * activity so the user can try again. The book id and order number are kept in statics that
 * LoveInterface.getReadProgress reads.
 */
package org.fenvedor.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.common.core.util.UrlRouter;
import com.base.lib.core.util.ImageUtils;
import com.sysator.android.common.BaseActivity;
import com.sysator.android.common.download.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class PrepareGameActivity extends BaseActivity {

    public static final String PARAM_KEY_COVER = "cover";
    public static final String PARAM_KEY_FILE_NAME = "file_name";
    public static final String PARAM_KEY_URL = "url";
    // 书籍ID
    public static String bookId;
    // 订单号
    public static String orderNum;

    private ImageView coverImageView;
    private ProgressBar progressBar;
    private TextView progressRandomTextView;
    private TextView progressTextView;

    private String cover;
    private String url;
    private String fileName;
    /**
     * Chosen once per onCreate and shown for every progress value below 1.
     */
    private String progressRandomText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传递的参数
        bookId = getIntent().getStringExtra("book_id");
        orderNum = getIntent().getStringExtra("order_num");
        cover = getIntent().getStringExtra(PARAM_KEY_COVER);
        url = getIntent().getStringExtra(PARAM_KEY_URL);
        fileName = getIntent().getStringExtra(PARAM_KEY_FILE_NAME);

        String[] prepareGameTexts = new String[]{
                "遊戲正在加載中，請稍等...",
                "遊戲即將開始!",
                "遊戲資源正在來的路上...請耐心等待",
                "玩遊戲要適度呦！",
        };

        Random random = new Random();
        // nextInt(length) yields an index from 0 to length - 1, so every message can be picked.
        int pos = random.nextInt(prepareGameTexts.length);
        progressRandomText = prepareGameTexts[pos];

        setContentView(com.sysator.tantan.R.layout.prepare_game_activity);

        // 小说封面图标
        coverImageView = findViewById(com.sysator.tantan.R.id.cover_image_view);
        // 下载进度条
        progressBar = findViewById(com.sysator.tantan.R.id.progress_bar);
        // 进度随即文本
        progressRandomTextView = findViewById(com.sysator.tantan.R.id.progress_random_text_view);
        // 进度文本
        progressTextView = findViewById(com.sysator.tantan.R.id.progress_text_view);

        // 加载封面图
        ImageUtils.load(coverImageView, cover);

        // 启动异步任务进行下载
        new Thread() {

            @Override
            public void run() {
                // prepare blocks on file and network IO, so it runs off the main thread. Every
                // exception it throws, including a rejected file name, ends up in this catch.
                try {
                    prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 下载或解压失败：提示后返回，可再次开始
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Toast and finish touch the UI, so they run through runOnUiThread
                            // rather than on the worker thread.
                            UrlRouter.toast(PrepareGameActivity.this, "遊戲加載失敗，請稍後重試");
                            finish();
                        }
                    });
                }
            }
        }.start();
    }

    // 下载游戏文件
    private void prepare() throws Exception {
        // Resets the bar and shows the random message before any slow work starts.
        updateProgress(0);

        // 解压预先预置的游戏代码和数据
        File gameFile = new File(getCacheDir(), "game");
        // The bundled asset is unpacked into the same game folder that the downloaded archive is
        // unpacked into below.
        DownloadHelper.unzipStream(getAssets().open("data.data"), gameFile);

        File cacheDir = getCacheDir();
        // A null file name makes this File constructor throw NullPointerException, which the
        // thread's catch turns into the failure toast.
        File zipFile = new File(cacheDir, fileName);
        String cacheDirPath = cacheDir.getCanonicalPath() + File.separator;
        // Rejects names that resolve outside the cache folder; for example, "../x.zip"
        // canonicalises to the cache's parent and fails. The appended separator stops a sibling
        // folder whose name merely starts with the cache folder's name from passing.
        if (!zipFile.getCanonicalPath().startsWith(cacheDirPath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        // 下载文件
        if (!zipFile.exists()) {
            DownloadHelper.ProgressListener listener = new DownloadHelper.ProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                    // done forces 100% whatever the byte counts say.
                    if (done) {
                        updateProgress(1);
                        return;
                    }

                    // 可能长度未知，避免除0
                    if (contentLength != 0) {
                        // For example, 3 MB read of 12 MB gives 0.25, which shows as 25%.
                        updateProgress(1.0F * bytesRead / contentLength);
                    }
                }
            };

            DownloadHelper.downloadFile(url, zipFile, listener);
        }

        // 解压
        updateProgress(1);
        DownloadHelper.unzipFile(zipFile, gameFile);

        // 下载完成，启动游戏
        Intent intent = new Intent(PrepareGameActivity.this, GameActivity.class);
        intent.setData(Uri.fromFile(gameFile));
        startActivity(intent);
        // Finishing removes this screen, so going back from the game does not return to it.
        finish();
    }

    // 更新进度相关
    private void updateProgress(float progress){
        // Callers run on the worker thread, so all view updates are posted to the view's thread.
        progressTextView.post(new Runnable() {
            @Override
            public void run() {
                if (progress < 1){
                    progressRandomTextView.setText(progressRandomText);
                }else{
                    progressRandomTextView.setText("下載完成，正在解壓縮");
                }
                // Scales 0..1 to the bar's range with truncation; with max 100 and progress 0.375,
                // the bar shows 37 and the text reads 37%.
                progressBar.setProgress((int) (progressBar.getMax() * progress));
                progressTextView.setText(String.format(Locale.getDefault(), "%d%%", (int)(progress * 100)));
            }
        });
    }
}
