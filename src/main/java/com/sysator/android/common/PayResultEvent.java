package com.sysator.android.common;

/**
 * Posted when a purchase was verified by the server; code 0 means success.
 */
public class PayResultEvent {
    /**
     * Public, so subscribers read it directly.
     */
    public int code;

    public PayResultEvent(int code) {
        this.code = code;
    }
}
