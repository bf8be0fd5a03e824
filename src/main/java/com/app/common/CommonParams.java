/*
 * Builds the shared request parameters the HTTP layer asks for through CommonParamsProvider:
 * screen size, OS level, maker and model, app version, device id, channel, timestamp, account
 * token and user id, and advertising id. The static initializer reads the version name once. The
 * channel is loaded lazily from the installed APK through ChannelReader and split into channel and
 * subChannel. The advertising id is looked up on a background thread and cached in a static field,
 * so early calls send an empty value.
 */
package com.app.common;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.app.common.core.util.ScreenUtil;
import com.app.common.core.util.channel.ChannelReader;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sysator.android.common.AccountManager;

import java.io.IOException;
import java.util.Map;

import platform.device.util.DeviceIdUtil;
import platform.http.CommonParamsProvider;

public class CommonParams implements CommonParamsProvider {

    /**
     * Set once in the static initializer; it stays null if the package lookup throws.
     */
    private static String appVersion;
    
    private static String gaid;

    /**
     * Starts as "" so that getChannel sees it as not yet loaded.
     */
    static String channel;
    
    /**
     * Null means not yet loaded; after a failed load it is "", so getChannelCode does not try to
     * load again.
     */
    static String subChannel;

    static {
        Application app = com.sysator.android.Application.getInstance();
        PackageManager pm = app.getPackageManager();
        try {
            appVersion = pm.getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        channel = "";
    }

    @Override
    public void addCommonParams(@NonNull Map<String, String> map) {
        map.put("height", "" + ScreenUtil.getScreenHeight(com.sysator.android.Application.getInstance()));
        map.put("width", "" + ScreenUtil.getScreenWidth(com.sysator.android.Application.getInstance()));
        map.put("os", "android");
        map.put("ov", Integer.toString(Build.VERSION.SDK_INT));
        map.put("mb", Build.MANUFACTURER + "-" + Build.MODEL);
        map.put("sv", appVersion);
        map.put("net", "");
        map.put("cuid", DeviceIdUtil.getCuid(com.sysator.android.Application.getInstance()));
        map.put("channel", getChannel());
        // Milliseconds since the epoch, taken fresh on every call.
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("token", AccountManager.getInstance().getToken());
        map.put("userid", AccountManager.getInstance().getAccountInfo().userId);
        map.put("gaid", fetchGaid());
    }

    /**
     * Each call made while gaid is still null starts another lookup thread; once one lookup
     * succeeds, later calls return the cached id and start no thread.
     */
    private String fetchGaid() {
        if (gaid == null) {
            // fetched in the background; an empty value is sent until it is available
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        gaid = AdvertisingIdClient.getAdvertisingIdInfo(com.sysator.android.Application.getInstance()).getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
        return gaid == null ? "" : gaid;
    }

    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            loadChannelInfo();
        }
        return channel;
    }
    
    public static String getChannelCode() {
        if (subChannel == null) {
            loadChannelInfo();
        }
        // Prefixes the app tag to subChannel; after the fallback in loadChannelInfo this is just
        // the tag.
        return getAppTag() + subChannel;
    }

    /**
     * Splits the reader's string at its first '/'; for example "ab/cd" gives channel "ab" and
     * subChannel "cd". The default "99/", used when the APK has no channel entry, leaves
     * subChannel empty, so it takes the same fallback as a string with no slash or an empty side:
     * channel "00" and subChannel "".
     */
    private static void loadChannelInfo() {
        try {
            String channelStr = ChannelReader.getChannel(com.sysator.android.Application.getInstance(), "99/");
            int index = channelStr.indexOf('/');
            if (index == -1) {
                throw new IOException("channel info error : " + channelStr);
            }
            channel = channelStr.substring(0, index);
            subChannel = channelStr.substring(index + 1);
            if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(subChannel)) {
                throw new IOException("channel info error : " + channelStr);
            }
        } catch (IOException e) {
            channel = "00";
            subChannel = "";
        }
    }

    public static String getAppTag() {
        return "tantan";
    }

}
