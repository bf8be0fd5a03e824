package platform.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密算法工具
 */
public final class AesCipher {
    // AES算法
    private static final String AES_ALGORITHM = "AES";
    // CBC模式 分组填充
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 返回AES加密后的数据
     * 加密算法使用AES/CBC/PKCS5Padding
     *
     * @param iv  向量
     * @param key 密钥
     * @param src 需要被加密的数据
     * @return 密文
     */
    public static byte[] encrypt(String iv, String key, byte[] src) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), AES_ALGORITHM);
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(src);
    }

    /**
     * 返回AES解密后的数据
     * 解密算法使用AES/CBC/PKCS5Padding
     *
     * @param iv  向量
     * @param key 密钥
     * @param src 需要被解密的数据
     * @return 明文
     */
    public static byte[] decrypt(String iv, String key, byte[] src) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), AES_ALGORITHM);
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(src);
    }
}
