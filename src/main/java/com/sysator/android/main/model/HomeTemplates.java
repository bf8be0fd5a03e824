/*
 * Fastjson root that maps the template_list array into HomeTemplate objects, left empty when the
 * key is absent.
 */
package com.sysator.android.main.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class HomeTemplates {
    @JSONField(name = "template_list")
    public List<HomeTemplate> templateList = new ArrayList<>();
}
