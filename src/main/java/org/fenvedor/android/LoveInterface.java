/*
 * Reports analytics events, posts in-game toast messages, and loads or saves reading progress, all
 * through static entry points except toast. Statistics take one of two routes. The BOOK_OPTION key
 * goes straight to the server as an ApiRequest GET. Every other key goes to MobclickAgent, with
 * string attributes parsed from a JSON object. Reading progress depends on the bookId and orderNum
 * statics that PrepareGameActivity sets in onCreate, so getReadProgress only matches saved state
 * after that activity has run for the current book.
 */
package org.fenvedor.android;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.app.common.core.api.ApiRequest;
import com.sysator.android.Application;
import com.sysator.android.common.download.DownloadHelper;
import com.sysator.android.common.model.NovelOrderState;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import platform.http.handler.ResultHandler;
import platform.http.response.BaseResponse;
import platform.device.util.DeviceIdUtil;

public class LoveInterface {

    public static String getCuid(){
        return DeviceIdUtil.getCuid(Application.getInstance());
    }

    /**
     * Ignores empty keys and otherwise picks the reporting route by key. A jsParam that fails to
     * parse only drops that one event, after its stack trace is printed.
     */
    public static void statistic(String key, String jsParam){
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // 选项统计直接上报到服务端
        if(key.equals("BOOK_OPTION")){
            Map<String,String> dataMap = new HashMap<>();
            // The raw jsParam is sent unparsed, as the value of a single request parameter named
            // after the key.
            dataMap.put(key,jsParam);
            new ApiRequest("/1.gif").get(dataMap, new ResultHandler() {
                @Override
                public void success() {

                }

                @Override
                protected void failed(BaseResponse baseResponse) {
                    baseResponse.setReady(true);
                }
            });
            return;
        }

        // With no attributes, the event is counted by its key alone.
        if (TextUtils.isEmpty(jsParam)) {
            MobclickAgent.onEvent(Application.getInstance(), key);
            return;
        }

        try {
            JSONObject object = JSON.parseObject(jsParam);
            Map<String, String> dataMap = new HashMap<>();
            // Each JSON value is flattened to its string form, so numbers and nested objects
            // arrive as text. Input that is not a JSON object throws and lands in the catch.
            for (String k : object.keySet()) {
                dataMap.put(k, object.getString(k));
            }
            MobclickAgent.onEvent(Application.getInstance(), key, dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 游戏内 Toast 提示
    public void toast(String message) {
        EventBus.getDefault().post(new GameToastEvent(message));
    }

    // 获取阅读进度
    public static String getReadProgress(){
        // Both ids come from statics set by PrepareGameActivity.onCreate and are null until it has
        // run.
        String bookId = PrepareGameActivity.bookId;
        String orderNumber = PrepareGameActivity.orderNum;
        NovelOrderState state = DownloadHelper.loadProgress(bookId);
        // Saved state is reused only when it belongs to the same book and the same order number.
        // For example, progress saved under order A is ignored once order B is opened, and a fresh
        // state carrying the current ids is returned instead.
        if (state == null || bookId == null || !bookId.equals(state.novelId) || orderNumber == null || !orderNumber.equals(state.orderNum)) {
            state = new NovelOrderState();
            state.novelId = bookId;
            state.orderNum = orderNumber;
        }
        return JSON.toJSONString(state);
    }

    // 保存阅读进度
    public static void setReadProgress(String jsParam){
        // The JSON text is passed on as received, without parsing here.
        DownloadHelper.saveProgress(jsParam);
    }

    // 购买商品(已废弃，空实现)
    @Deprecated
    public static void buyProduct(String productId){

    }

    // 隐私协议(已废弃，空实现)
    @Deprecated
    public static void privacyPolicy(){

    }
}
