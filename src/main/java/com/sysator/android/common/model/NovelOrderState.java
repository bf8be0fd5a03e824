/*
 * fastjson model read from camelCase keys, unlike the snake_case keys of most models here.
 * positions and options start as empty lists, so absent keys leave them empty rather than null,
 * and isDone defaults to 0.
 */
package com.sysator.android.common.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NovelOrderState {
    @JSONField(name = "novelId")
    public String novelId = "";

    @JSONField(name = "orderNum")
    public String orderNum = "";

    @JSONField(name = "positions")
    public List<Integer> positions = new ArrayList<>();

    @JSONField(name = "isDone")
    public int isDone;
    
    @JSONField(name = "options")
    public List<Integer> options = new ArrayList<>();
}
