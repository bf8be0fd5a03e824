/*
 * Wraps one endpoint for the shared HttpClient. The full URL is fixed when the object is built,
 * and each call sends GET, POST or a multipart upload with a callback.
 */
package com.app.common.core.api;

import com.app.common.core.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import platform.http.HttpClient;
import platform.http.handler.ResponseCallback;

/**
 * api请求
 */
public class ApiRequest {

    /**
     * 获取链接信息.
     */
    public final static String connInfoPath = "/conn_info/get";

    private String url;

    public ApiRequest(String path) {
        // The "http" prefix test matches both http and https URLs; with the defaults,
        // "/conn_info/get" becomes the https scheme plus the current API host plus that path.
        if (path.startsWith("http")) {
            url = path;
        } else {
            url = AppConfig.currentScheme + AppConfig.currentApiHost + path;
        }
    }

    public ApiRequest(String domain, String path) {
        // No scheme is added here, so the domain must already carry one.
        url = domain + path;
    }

    public void get(Map<String, String> params, ResponseCallback cb) {
        if (params == null) {
            params = new HashMap<>();
        }
        HttpClient.get(url, params, cb);
    }

    public void post(Map<String, String> dataMap, ResponseCallback cb) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        // A null data map becomes an empty one; post and upload also pass a separate new empty map
        // as the second argument.
        HttpClient.post(url, new HashMap(), dataMap, cb);
    }

    public void upload(Map<String, String> dataMap, Map<String, File> files, ResponseCallback cb) throws Throwable {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        HttpClient.upload(url, new HashMap(), dataMap, files, cb);
    }

}
