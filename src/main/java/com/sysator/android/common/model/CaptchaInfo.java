/*
 * fastjson model mapping the JSON keys pic and code, with both fields defaulting to empty strings.
 */
package com.sysator.android.common.model;

import com.alibaba.fastjson.annotation.JSONField;

public class CaptchaInfo {
    @JSONField(name="pic")
    public String picture="";
    @JSONField(name = "code")
    public String code="";
}
