package com.sysator.android.common.model;

/**
 * 没有纪录的响应
 */

public class EmptyRecord {
}
