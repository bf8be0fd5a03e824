/*
 * Fastjson-mapped banner entry: a pic string and a schema string, both defaulting to empty.
 */
package com.sysator.android.main.model;

import com.alibaba.fastjson.annotation.JSONField;

public class Banner {
    @JSONField(name = "pic")
    public String pic = "";

    @JSONField(name = "schema")
    public String schema = "";
}
