/*
 * Holds the /Book/buy reply: a pay flag, the download URL in content, and an update time used in
 * the download file name.
 */
package com.sysator.android.bookdetail.model;

import com.alibaba.fastjson.annotation.JSONField;

public class BuyResult {

    @JSONField(name = "show_pay")
    public int showPay;

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "update_time")
    public long updateTime;


}
