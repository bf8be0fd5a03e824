/*
 * Login response mapped by fastjson: token, userid and a nested user_info object parsed into
 * UserInfo. All three stay null when their keys are absent.
 */
package com.sysator.android.common.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 登陆结果
 */

public class LoginResult2 {
    @JSONField(name = "token")
    public String token;
    @JSONField(name = "userid")
    public String userId;
    @JSONField(name = "user_info")
    public UserInfo userInfo;
}
