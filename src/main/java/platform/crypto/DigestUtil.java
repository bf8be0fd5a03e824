/*
 * Computes MD5 digests and renders byte arrays as two-digit hex strings.
 */
package platform.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要辅助类
 */
public class DigestUtil {

    public static String digestHex(byte[] source, boolean uppercase) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(source);
            // The empty separator makes the result exactly 32 hex characters.
            return toHex(messageDigest.digest(), "", uppercase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHex(byte[] bytes, String separator, boolean upperCase) {
        StringBuilder builder = new StringBuilder();
        for (byte aByte : bytes) {
            String temp = Integer.toHexString(aByte & 0xff);
            if (upperCase) {
                temp = temp.toUpperCase();
            }
            // toHexString drops the leading zero, so 0x0a gives "a", which is padded here to "0a".
            if (temp.length() == 1) {
                builder.append("0");
            }
            builder.append(temp);
            // The separator follows every byte including the last, so {0x0a, 0xff} with ":" gives
            // "0a:ff:".
            builder.append(separator);
        }
        return builder.toString();
    }


}
