/*
 * Immutable holder for a channel string and the remaining channel parameters. It keeps the given
 * map reference, so later changes to that map show through getParams.
 */
package com.app.common.core.util.channel;

import java.util.Map;

public class ChannelInfo {

    private final String channel;
    private final Map<String, String> params;

    public ChannelInfo(String channel, Map<String, String> params) {
        this.channel = channel;
        this.params = params;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
