package org.fenvedor.android;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.a.c_2;
import com.sysator.android.Application;
import com.sysator.android.common.download.DownloadHelper;
import com.sysator.android.common.model.NovelOrderState;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.RequestCallback;
import platform.http.response.BaseResponse;
import platform.util.device.DeviceIdUtil;

public class LoveInterface {

    public static String getCuid(){
        return DeviceIdUtil.getCuid(Application.getInstance());
    }

    public static void statistic(String key, String jsParam){
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // 选项统计直接上报到服务端
        if(key.equals("BOOK_OPTION")){
            Map<String,String> dataMap = new HashMap<>();
            dataMap.put(key,jsParam);
            new com.base.app.util.request.StatRequest("/1.gif").send(dataMap, new RequestCallback() {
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

        if (TextUtils.isEmpty(jsParam)) {
            c_2.c(Application.getInstance(), key);
            return;
        }

        try {
            JSONObject object = JSON.parseObject(jsParam);
            Map<String, String> dataMap = new HashMap<>();
            for (String k : object.keySet()) {
                dataMap.put(k, object.getString(k));
            }
            c_2.a(Application.getInstance(), key, dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 游戏内 Toast 提示
    public void toast(String message) {
        de.greenrobot.event.c_2.a().e(new GameToastEvent(message));
    }

    // 获取阅读进度
    public static String getReadProgress(){
        String bookId = PrepareGameActivity.bookId;
        String orderNumber = PrepareGameActivity.orderNum;
        NovelOrderState state = DownloadHelper.loadProgress(bookId);
        if (state == null || bookId == null || !bookId.equals(state.novelId) || orderNumber == null || !orderNumber.equals(state.orderNum)) {
            state = new NovelOrderState();
            state.novelId = bookId;
            state.orderNum = orderNumber;
        }
        return JSON.toJSONString(state);
    }

    // 保存阅读进度
    public static void setReadProgress(String jsParam){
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
