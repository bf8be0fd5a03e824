/*
 * RSA helpers with PKCS#1 v1.5 padding: they generate key pairs, export keys as Base64 text, and
 * rebuild keys from that text or from modulus and exponent. The string-key methods decode the key
 * with Base64Codec, then read a private key as PKCS#8 and a public key as X.509. Those are the
 * formats getEncoded produces for these keys, so the output of encodePublicKey and
 * encodePrivateKey can be passed straight back in. The single-shot methods hand the whole input to
 * one doFinal call. encryptBlocks and decryptBlocks cut longer input into key-sized pieces and
 * join the results.
 */
package platform.crypto;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA加解密工具类
 */
public final class RsaCipher {
    public static final String ALGORITHM = "RSA";
    public static final String PUBLIC_KEY_NAME = "PublicKey";
    public static final String PRIVATE_KEY_NAME = "PrivateKey";
    public static final int BITS_PER_BYTE = 8;
    /**
     * Padding takes 11 bytes of each block, so a 2048-bit key encrypts at most 256 - 11 = 245
     * bytes per block.
     */
    public static final int PKCS1_PADDING_OVERHEAD = 11;

    /**
     * 生成RSA 公私钥对
     *
     * @param keyLen 密钥大小
     * @return 生成好的公私钥对
     */
    public static Map<String, Object> generateKeyPairs(int keyLen) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
        // keyLen is the modulus size in bits, for example 2048.
        keyPairGen.initialize(keyLen);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        //公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        //私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // Keyed by PUBLIC_KEY_NAME and PRIVATE_KEY_NAME, the names the encode methods look up.
        Map<String, Object> keyMap = new HashMap<String, Object>(2);

        keyMap.put(PUBLIC_KEY_NAME, publicKey);
        keyMap.put(PRIVATE_KEY_NAME, privateKey);
        return keyMap;
    }

    /**
     * 获取公钥
     *
     * @param keyMap 公私钥对
     * @return 公钥
     */
    public static String encodePublicKey(Map<String, Object> keyMap)
            throws UnsupportedEncodingException {
        Key key = (Key) keyMap.get(PUBLIC_KEY_NAME);
        // Base64Codec.encode breaks lines every 76 characters, and decode skips them, so this text
        // works as input to the methods below.
        return Base64Codec.encode(key.getEncoded(), "utf-8");
    }

    /**
     * 获取私钥
     *
     * @param keyMap 公私钥对
     * @return 私钥
     */
    public static String encodePrivateKey(Map<String, Object> keyMap)
            throws Exception {
        Key key = (Key) keyMap.get(PRIVATE_KEY_NAME);
        // Produces the PKCS#8 text that the private-key methods below parse.
        return Base64Codec.encode(key.getEncoded(), "utf-8");
    }

    /**
     * 私钥解密
     *
     * @param data 密文
     * @param key  密钥
     * @return 明文
     */
    public static byte[] decryptWithPrivateKey(byte[] data, String key) throws Exception {
        // 得到私钥
        byte[] keyBytes = Base64Codec.decode(key.getBytes());
        // The key text must be Base64 of a PKCS#8 key; whitespace inside it is ignored by the
        // decoder.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
                keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // data must fit in a single key-sized block; longer ciphertext needs decryptBlocks.
        return cipher.doFinal(data);
    }

    /**
     * RSA解密，大于密钥长度的密文，分块处理
     *
     * @param data      密文
     * @param key       密钥
     * @param keyLength 密钥长度
     * @return 明文
     */
    public static byte[] decryptBlocks(byte[] data, String key, int keyLength) throws Exception {
        // 得到私钥
        byte[] keyBytes = Base64Codec.decode(key.getBytes());
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // 计算密钥字节长度
        int blockSize = keyLength / BITS_PER_BYTE;

        // 分块解密，各块按字节拼接
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Ciphertext is cut into blockSize pieces; for example, 512 bytes under a 2048-bit key
        // give two 256-byte blocks. Each piece decrypts to a plaintext of varying length, appended
        // in order. Empty data yields an empty array.
        for (int i = 0, j = 0, len = data.length; i < len; i += j) {
            j = Math.min(blockSize, len - i);
            byte[] subarray = new byte[j];
            System.arraycopy(data, i, subarray, 0, j);
            // One cipher serves every block, because doFinal returns it to its initialised state.
            byte[] decodedBytes = cipher.doFinal(subarray);
            out.write(decodedBytes);
        }

        return out.toByteArray();
    }

    /**
     * 公钥解密
     * @param data 密文
     * @param key  密钥
     * @return 明文
     */
    public static byte[] decryptWithPublicKey(byte[] data, String key) throws Exception{
        // 得到公钥
        byte[] keyBytes = Base64Codec.decode(key.getBytes());
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // Decrypts data encrypted with the matching private key, as produced by
        // encryptWithPrivateKey.
        return cipher.doFinal(data);
    }

    /**
     * 公钥加密
     *
     * @param data 明文
     * @param key  密钥
     * @return 密文
     */
    public static byte[] encryptWithPublicKey(byte[] data, String key) throws Exception{
        // 得到公钥
        byte[] keyBytes = Base64Codec.decode(key.getBytes());
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Plaintext must fit one block, at most keyLength / 8 - 11 bytes; longer data needs
        // encryptBlocks.
        return cipher.doFinal(data);
    }

    /**
     * RSA加密，大于密钥长度的，分块处理
     *
     * @param data      明文
     * @param key       密钥
     * @param keyLength 密钥长度
     * @return 密文
     */
    public static byte[]  encryptBlocks(byte[] data, String key, int keyLength) throws Exception {
        // 得到公钥
        byte[] keyBytes = Base64Codec.decode(key.getBytes());
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // 计算明文和密钥长度
        int maxDataLength = keyLength / BITS_PER_BYTE - PKCS1_PADDING_OVERHEAD;
        // Output size is the chunk count times the block size. For example, 500 bytes under a
        // 2048-bit key make ceil(500 / 245) = 3 chunks of 245, 245 and 10 bytes, giving a 768-byte
        // result. Empty data gives an empty array.
        int dataLength = data.length;

        // 分块加密
        byte[] encryptedBytes = new byte[(dataLength + maxDataLength - 1) / maxDataLength
                * (keyLength / BITS_PER_BYTE)];
        for (int i = 0, j = 0, index = 0; i < dataLength; i += j, index += (keyLength / BITS_PER_BYTE)) {
            j = Math.min(maxDataLength, dataLength - i);
            byte[] subarray = new byte[j];
            System.arraycopy(data, i, subarray, 0, j);
            byte[] encodedBytes = cipher.doFinal(subarray);
            // Each ciphertext is copied as exactly keyLength / 8 bytes, so keyLength must equal
            // the key's real size in bits.
            System.arraycopy(encodedBytes, 0, encryptedBytes, index, (keyLength / BITS_PER_BYTE));
        }
        return encryptedBytes;
    }

    /**
     * 私钥加密
     *
     * @param data 明文
     * @param key  密钥
     * @return 密文
     */
    public static byte[] encryptWithPrivateKey(byte[] data, String key) throws Exception{
        // 得到私钥
        byte[] keyBytes = Base64Codec.decode(key.getBytes());
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        // The result can be decrypted by decryptWithPublicKey with the matching public key.
        return cipher.doFinal(data);
    }

    /**
     * 通过模、指数得到公钥
     *
     * @param modulus  模
     * @param exponent 指数
     * @return 公钥
     * @throws Exception
     */
    public static RSAPublicKey buildPublicKey(BigInteger modulus, BigInteger exponent)
            throws Exception {
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Checked exceptions are rethrown as a plain Exception that carries only the message,
            // not the original cause.
            throw new Exception(e.getMessage());
        }
        // Builds the key straight from its numbers, with no Base64 or encoded format involved.
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
        try {
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 通过模、指数得到私钥
     *
     * @param modulus  模
     * @param exponent 指数
     * @return 私钥
     * @throws Exception
     */
    public static RSAPrivateKey buildPrivateKey(BigInteger modulus, BigInteger exponent)
            throws Exception {
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance(ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception(e.getMessage());
        }
        // exponent here is the private exponent; this spec holds no CRT values.
        RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulus, exponent);
        try {
            return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException e) {
            throw new Exception(e.getMessage());
        }
    }

}
