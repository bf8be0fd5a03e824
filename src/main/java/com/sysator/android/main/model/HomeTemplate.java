/*
 * Fastjson-mapped home template: template and title strings plus three lists, of novels, of
 * captcha info entries and of banners.
 */
package com.sysator.android.main.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.sysator.android.common.model.CaptchaInfo;
import com.sysator.android.common.model.NovelInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeTemplate {
    @JSONField(name = "template")
    public String template = "";

    @JSONField(name = "title")
    public String title = "";

    /**
     * The lists start empty, so a reply without one of these keys leaves an empty list rather than
     * null.
     */
    @JSONField(name = "novels_list")
    public List<NovelInfo> novelsList = new ArrayList<>();

    @JSONField(name = "adv_list")
    public List<CaptchaInfo> advList = new ArrayList<>();

    @JSONField(name = "banner_list")
    public List<Banner> bannerList = new ArrayList<>();
}
