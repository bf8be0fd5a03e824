/*
 * Fastjson model of the /pay/page reply: goods_list starts empty, while list itself stays null
 * when absent.
 */
package com.sysator.android.recharge.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class GoodsPageResponse {
    @JSONField(name = "list")
    public GoodsPageData list;

    public static class GoodsPageData {
        @JSONField(name = "goods_list")
        public ArrayList<Goods> goodsList = new ArrayList<>();
    }
}
