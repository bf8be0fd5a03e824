/*
 * fastjson model that holds the token and userid fields, both defaulting to empty strings.
 */
package com.sysator.android.common.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AuthToken {
    @JSONField(name = "token")
    public String token = "";
    @JSONField(name = "userid")
    public String userId = "";

}
