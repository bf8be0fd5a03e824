/*
 * Holds the /Book/detail reply, mapped from snake_case JSON keys through fastjson's JSONField
 * names. The String fields start as empty strings rather than null.
 */
package com.sysator.android.bookdetail.model;

import com.alibaba.fastjson.annotation.JSONField;

public class BookDetail {

    @JSONField(name = "novel_name")
    public String novelName="";

    @JSONField(name = "order_num")
    public String orderNum="";

    @JSONField(name = "count")
    public String count="";

    @JSONField(name = "pic")
    public String picUrl="";

    /**
     * A value of 1 shows the finished label in the progress text.
     */
    @JSONField(name = "is_done")
    public int done;

    @JSONField(name = "is_collect")
    public int collect;

    @JSONField(name = "summary")
    public String summary="";

    @JSONField(name = "price")
    public int price;

    /**
     * A value of 0 shows the price on the play button.
     */
    @JSONField(name = "pay_status")
    public int payStatus;

}
