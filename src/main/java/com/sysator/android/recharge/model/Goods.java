/*
 * Fastjson model of one goods entry: a purchase id, a picture URL and the picture's width and
 * height, which default to 0.
 */
package com.sysator.android.recharge.model;

import com.alibaba.fastjson.annotation.JSONField;

public class Goods {
    @JSONField(name = "third_pay_id")
    public String thirdPayId = "";

    @JSONField(name = "goods_pics")
    public String goodsPics = "";

    @JSONField(name = "goods_pics_w")
    public int picWidth;

    @JSONField(name = "goods_pics_h")
    public int picHeight;
}
