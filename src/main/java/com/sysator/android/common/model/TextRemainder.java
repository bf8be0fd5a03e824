/*
 * fastjson model that pairs a text string with an integer remainder, read from the keys text and
 * remainder.
 */
package com.sysator.android.common.model;

import com.alibaba.fastjson.annotation.JSONField;

public class TextRemainder {
    @JSONField(name = "text")
    public String text;

    @JSONField(name = "remainder")
    public int remainder;
}
