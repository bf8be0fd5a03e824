package platform.device.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

import platform.crypto.DigestUtil;

/**
 * The device id sent with every request.
 */
public class DeviceIdUtil {

    /**
     * The digest of the device's ANDROID_ID (of "" when the device has none).
     */
    public static String getCuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is replaced so the digest is never handed null.
        if (androidId == null) {
            androidId = "";
        }
        return DigestUtil.digestHex(androidId.getBytes(StandardCharsets.UTF_8), false);
    }

}
