/*
 * fastjson model for a novel entry. Every field defaults to an empty string, so absent keys leave
 * empty text rather than null.
 */
package com.sysator.android.common.model;

import com.alibaba.fastjson.annotation.JSONField;

public class NovelInfo {
    @JSONField(name = "novel_id")
    public String novelId = "";

    @JSONField(name = "novel_name")
    public String novelName = "";

    @JSONField(name = "pic")
    public String picUrl = "";

    @JSONField(name = "schema")
    public String schema = "";
}
