/*
 * Runs PrepareGameActivity with the intent the book detail screen's play button starts, reusing
 * BookDetailActivityTest's helpers. prepare drives one preparation to 100% and returns the intent
 * it starts. The tests check the unpacked game folder, reuse of the cached zip on a second run,
 * and the failure path for a bad download URL.
 */
package org.fenvedor.android;

import static com.sysator.android.bookdetail.BookDetailActivityTest.openDetail;
import static com.sysator.android.bookdetail.BookDetailActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysator.android.AppTestBase;
import com.sysator.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrepareGameActivityTest extends AppTestBase {

    /** Runs the preparation to its end; returns the intent it starts. */
    private static Intent prepare(Intent intent) {
        // Only create runs here, so the watcher is attached before any tip is written.
        ActivityController<PrepareGameActivity> c = Robolectric.buildActivity(PrepareGameActivity.class, intent).create();
        PrepareGameActivity activity = c.get();
        // the updates wait until the window shows
        List<String> tips = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.progress_random_text_view)).addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged matters; it records every tip the screen shows.
            public void beforeTextChanged(CharSequence s, int a, int b, int d) { }
            public void onTextChanged(CharSequence s, int a, int b, int d) { }
            public void afterTextChanged(Editable s) {
                tips.add(s.toString());
            }
        });
        c.start().resume().visible();
        TextView percent = activity.findViewById(R.id.progress_text_view);
        Intent[] started = new Intent[1];
        // The percent text and the started intent are checked together, and the intent is kept
        // because getNextStartedActivity removes it.
        waitUntil(() -> "100%".equals(percent.getText().toString())
                && (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The first tip may be any of these four texts; on failure the message lists every tip
        // seen.
        assertTrue(tips.toString(), Arrays.asList("遊戲正在加載中，請稍等...", "遊戲即將開始!",
                "遊戲資源正在來的路上...請耐心等待", "玩遊戲要適度呦！").contains(tips.get(0)));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(activity.isFinishing());
        return started[0];
    }

    @Test
    public void downloadsOnceAndOpensTheGameFolder() {
        Intent intent = play(openDetail("101").get());
        Intent game = prepare(intent);
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game");
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The game opens from the unpacked folder in the cache dir, not from the zip.
        assertEquals(Uri.fromFile(folder), game.getData());
        for (String name : new String[] {"index.html", "game.json", "chapter.json"}) {
            assertTrue(name, new File(folder, name).exists());
        }
        // The zip stays in the cache dir under the book id and the chapter's file name.
        File zip = new File(folder.getParentFile(), "101/1_1578900000.zip");
        // An unusual modification time marks this file; a new download would replace it and change
        // the time.
        assertTrue(zip.setLastModified(1000_000));
        // a second play reuses the downloaded zip
        prepare(intent);
        // The marked time survives, so the second run used the zip already there.
        assertEquals(1000_000, zip.lastModified());
    }

    @Test
    public void failedDownloadTellsTheUserAndGoesBack() {
        Intent intent = play(openDetail("101").get());
        // Pointing the URL at a zip the server lacks makes the download fail.
        intent.putExtra(PrepareGameActivity.PARAM_KEY_URL, intent.getStringExtra(PrepareGameActivity.PARAM_KEY_URL)
                .replace("/1.zip", "/99.zip"));
        PrepareGameActivity activity = Robolectric.buildActivity(PrepareGameActivity.class, intent).setup().get();
        // On failure the activity toasts, finishes and starts nothing.
        waitUntil(activity::isFinishing);
        assertEquals("遊戲加載失敗，請稍後重試", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
