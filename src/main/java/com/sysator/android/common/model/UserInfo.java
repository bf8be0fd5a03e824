/*
 * Profile data mapped by fastjson, and also nested in LoginResult2 under user_info. The strings
 * default to empty text and the numeric fields to 0 when their keys are absent.
 */
package com.sysator.android.common.model;

import com.alibaba.fastjson.annotation.JSONField;

public class UserInfo {
    @JSONField(name = "userid")
    public String userId = "";

    @JSONField(name = "user_name")
    public String userName = "";

    @JSONField(name = "headimg")
    public String headImg = "";

    @JSONField(name = "show_third_login")
    public boolean showThirdLogin;

    @JSONField(name = "egold")
    public int egold = 0;

    @JSONField(name = "remainder")
    public int remainder = 0;
}
