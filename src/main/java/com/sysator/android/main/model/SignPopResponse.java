/*
 * Fastjson model nesting a sign_pop object, which holds a show flag and an info object with one
 * text string.
 */
package com.sysator.android.main.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SignPopResponse {
    @JSONField(name = "sign_pop")
    public SignPop signPop;

    public static class SignPop {
        @JSONField(name = "show")
        public boolean show;

        @JSONField(name = "info")
        public SignPopInfo info;
    }

    public static class SignPopInfo {
        @JSONField(name = "text")
        public String text;
    }
}
