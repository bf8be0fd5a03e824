/*
 * Checked exception for channel-block parsing failures; readSigningBlocks catches it and returns
 * null.
 */
package com.app.common.core.util.channel;

public class ChannelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChannelException(String msg) {
        super(msg);
    }

    public ChannelException(String msg, Throwable e) {
        super(msg, e);
    }

}
