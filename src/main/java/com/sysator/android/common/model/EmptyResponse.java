package com.sysator.android.common.model;

/**
 * 没有返回数据的响应
 */

public class EmptyResponse {
}
