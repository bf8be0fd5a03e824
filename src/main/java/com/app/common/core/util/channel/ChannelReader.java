/*
 * Reads channel data stored in the installed APK's signing block as a JSON object. getChannel
 * calls readChannelInfo, which calls readChannelMap, then readBlockText, then ApkSigningReader.
 * The "channel" key is split off from the other keys, and any missing block or bad JSON ends in
 * null or the caller's default.
 */
package com.app.common.core.util.channel;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelReader {

    public static final String CHANNEL_KEY = "channel";

    private ChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        // The package code path is the installed APK file, so the channel is read from the running
        // app's own package.
        File apk = new File(context.getPackageCodePath());
        ChannelInfo channelInfo = readChannelInfo(apk);
        return channelInfo != null ? channelInfo.getChannel() : defaultChannel;
    }

    public static ChannelInfo readChannelInfo(File apk) {
        Map<String, String> channelMap = readChannelMap(apk);
        if (channelMap == null) {
            return null;
        }
        String channel = channelMap.get(CHANNEL_KEY);
        // The channel key is removed so params holds only the other keys; for example,
        // {"channel":"ab/cd","x":"1"} gives channel "ab/cd" and params {x=1}.
        channelMap.remove(CHANNEL_KEY);
        return new ChannelInfo(channel, channelMap);
    }

    public static Map<String, String> readChannelMap(File apk) {
        try {
            String channelFlag = readBlockText(apk);
            if (channelFlag == null) {
                return null;
            }
            JSONObject json = new JSONObject(channelFlag);
            Iterator<?> i = json.keys();
            Map<String, String> result = new HashMap<>();
            while (i.hasNext()) {
                String key = i.next().toString();
                // Each value is read with getString, so the result map holds strings only.
                String value = json.getString(key);
                result.put(key, value);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readBlockText(File apk) {
        // id of the channel entry in the APK signing block
        return ApkSigningReader.readBlockString(apk, 0x71777777);
    }
}
