/*
 * Tests the static bridge LoveInterface gives the game: routing of statistics, a toast while a
 * GameActivity runs, and read progress filtered to the book and chapter held in
 * PrepareGameActivity's static fields.
 */
package org.fenvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.sysator.android.AppTestBase;
import com.sysator.android.common.model.NovelOrderState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

public class LoveInterfaceTest extends AppTestBase {

    @Test
    public void statisticGoesToTheServerOrToAnalytics() {
        LoveInterface.statistic("BOOK_OPTION", "{\"option\":7}");
        // BOOK_OPTION is posted to the test server together with the device cuid.
        waitUntil(() -> server.lastStatistic() != null && "{\"option\":7}".equals(server.lastStatistic().get("BOOK_OPTION")));
        assertFalse(LoveInterface.getCuid().isEmpty());
        assertEquals(LoveInterface.getCuid(), server.lastStatistic().get("cuid"));
        // These three calls go to the analytics log instead; an empty key logs nothing, so only
        // two entries appear and BOOK_OPTION added none.
        LoveInterface.statistic("SHARE", "");
        LoveInterface.statistic("CHOICE", "{\"a\":1}");
        LoveInterface.statistic("", "{\"a\":1}");
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals(2, events.size());
        assertEquals("SHARE", events.get(0).msg);
        // The JSON value is parsed into a map and logged after the event name.
        assertEquals("CHOICE {a=1}", events.get(1).msg);
    }

    @Test
    public void toastShowsInTheGame() {
        Robolectric.buildActivity(GameActivity.class).setup();
        new LoveInterface().toast("第一幕結束");
        waitUntil(() -> "第一幕結束".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readProgressIsOnlyThisChapters() {
        // getReadProgress reports only the chapter named by these static fields.
        PrepareGameActivity.bookId = "102";
        PrepareGameActivity.orderNum = "1";
        LoveInterface.setReadProgress("{\"novelId\":\"102\",\"orderNum\":\"1\",\"positions\":[4],\"isDone\":1}");
        // Progress for another book does not change what this chapter reads back.
        LoveInterface.setReadProgress("{\"novelId\":\"103\",\"orderNum\":\"1\",\"positions\":[9]}");
        NovelOrderState state = JSON.parseObject(LoveInterface.getReadProgress(), NovelOrderState.class);
        assertEquals(Collections.singletonList(4), state.positions);
        assertEquals(1, state.isDone);
        // Once another chapter of the same book is saved, chapter 1 reads back blank: its order
        // number, no positions, not done.
        LoveInterface.setReadProgress("{\"novelId\":\"102\",\"orderNum\":\"2\",\"positions\":[5]}");
        state = JSON.parseObject(LoveInterface.getReadProgress(), NovelOrderState.class);
        assertEquals("1", state.orderNum);
        assertEquals(Collections.emptyList(), state.positions);
        assertEquals(0, state.isDone);
    }
}
