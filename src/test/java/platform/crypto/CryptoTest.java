/*
 * Checks the crypto helpers of this package with round trips and fixed expected outputs. AES and
 * RC4 must decrypt back to the original bytes. RC4 and MD5 are compared with known hex results,
 * and Base64 with known text and its line wrapping. RSA is checked in both key directions, on
 * multi-block messages and with keys rebuilt from their numbers. Each test builds its own keys and
 * ciphers, so no state passes between tests.
 */
package platform.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Test;

public class CryptoTest {

    /**
     * All texts become UTF-8 bytes, so expected strings and decoded bytes compare exactly.
     */
    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aesRoundTrip() throws Exception {
        byte[] cipher = AesCipher.encrypt("0123456789abcdef", "fedcba9876543210", utf8("hello AES"));
        // Decrypt gets the same two strings as encrypt, so the test only proves that matching
        // arguments restore the text.
        assertEquals("hello AES", new String(AesCipher.decrypt("0123456789abcdef", "fedcba9876543210", cipher), StandardCharsets.UTF_8));
    }

    @Test
    public void rc4PublishedVectorAndRoundTrip() {
        byte[] cipher = new Rc4Cipher("Key").encrypt(utf8("Plaintext"));
        // RC4 keeps the length, so the 9 bytes of "Plaintext" give 18 hex digits. With "" and
        // false the digits come out lowercase with nothing between bytes.
        assertEquals("bbf316e8d940af0ad3", DigestUtil.toHex(cipher, "", false));
        // A new instance built from the same key decrypts, so the check does not depend on any
        // position kept inside the first instance.
        assertArrayEquals(utf8("Plaintext"), new Rc4Cipher("Key").decrypt(cipher));
    }

    @Test
    public void md5PublishedVector() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digestHex(utf8("abc"), false));
        // Same digest as above; the flag only switches the hex digits to uppercase.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", DigestUtil.digestHex(utf8("abc"), true));
    }

    @Test
    public void base64KnownTextAndLineWrap() throws Exception {
        assertEquals("TWFu", Base64Codec.encode(utf8("Man"), "utf-8"));
        // Two input bytes give three data characters and one '=' pad, while three bytes give four
        // characters with no padding.
        assertEquals("TWE=", Base64Codec.encode(utf8("Ma"), "utf-8"));
        assertArrayEquals(utf8("Man"), Base64Codec.decode(utf8("TWFu")));
        assertArrayEquals(utf8("Ma"), Base64Codec.decode(utf8("TWE=")));
        // 66 bytes encode to 88 characters, past the 76-character line, so a newline must sit at
        // index 76 and decode must skip it.
        String longText = "The quick brown fox jumps over the lazy dog, until the line wraps.";
        String encoded = Base64Codec.encode(utf8(longText), "utf-8");
        assertEquals('\n', encoded.charAt(76));
        assertEquals(longText, new String(Base64Codec.decode(utf8(encoded)), StandardCharsets.UTF_8));
    }

    @Test
    public void rsaKeysSingleAndBlockModes() throws Exception {
        Map<String, Object> keys = RsaCipher.generateKeyPairs(1024);
        String pub = RsaCipher.encodePublicKey(keys);
        String pri = RsaCipher.encodePrivateKey(keys);
        byte[] msg = utf8("secret");
        assertArrayEquals(msg, RsaCipher.decryptWithPrivateKey(RsaCipher.encryptWithPublicKey(msg, pub), pri));
        assertArrayEquals(msg, RsaCipher.decryptWithPublicKey(RsaCipher.encryptWithPrivateKey(msg, pri), pub));

        // 1 + 3 * 80 bytes: more than one 117-byte block, cut inside a character
        StringBuilder text = new StringBuilder("a");
        for (int i = 0; i < 80; i++) {
            text.append('中');
        }
        // The 80 three-byte characters plus 'a' make 241 bytes, cut into 117 + 117 + 7. The first
        // cut lands between bytes 116 and 117, inside the 39th '中', so decryptBlocks must join the
        // blocks before the UTF-8 decode.
        byte[] blocks = RsaCipher.encryptBlocks(utf8(text.toString()), pub, 1024);
        assertEquals(text.toString(), new String(RsaCipher.decryptBlocks(blocks, pri, 1024), StandardCharsets.UTF_8));

        RSAPublicKey publicKey = (RSAPublicKey) keys.get(RsaCipher.PUBLIC_KEY_NAME);
        RSAPrivateKey privateKey = (RSAPrivateKey) keys.get(RsaCipher.PRIVATE_KEY_NAME);
        RSAPublicKey builtPub = RsaCipher.buildPublicKey(publicKey.getModulus(), publicKey.getPublicExponent());
        RSAPrivateKey builtPri = RsaCipher.buildPrivateKey(privateKey.getModulus(), privateKey.getPrivateExponent());
        // Equal encodings mean the rebuilt public key is the same key, so its Base64 form works as
        // a key string for encryptWithPublicKey below.
        assertArrayEquals(publicKey.getEncoded(), builtPub.getEncoded());
        byte[] cipher = RsaCipher.encryptWithPublicKey(msg, Base64Codec.encode(builtPub.getEncoded(), "utf-8"));
        // a private key from modulus and exponent alone has no PKCS#8 form with every provider: use it directly
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, builtPri);
        // A plain JCA PKCS#1 cipher reads what encryptWithPublicKey wrote, so its output is
        // standard RSA with that padding.
        assertArrayEquals(msg, rsa.doFinal(cipher));
    }
}
