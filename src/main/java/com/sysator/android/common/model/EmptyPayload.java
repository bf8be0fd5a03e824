package com.sysator.android.common.model;

/**
 * 没有实质性数据的载荷
 */

public class EmptyPayload {
}
