/*
 * An RC4 stream cipher keyed by the constructor string's bytes in the platform default charset.
 * Every encrypt or decrypt call reruns the key schedule, so each call starts the keystream from
 * its beginning, and decrypt(encrypt(x)) returns x. Both methods perform the same XOR. Calls on
 * one instance share sbox, i and j.
 */
package platform.crypto;

/**
 * Rc4 Cipher Util
 */
public class Rc4Cipher {

    private static final int SBOX_SIZE = 256;

    private byte[] sbox = null;

    private int i = 0;

    private int j = 0;

    private byte[] key = null;

    public Rc4Cipher(final String s) {
        key = s.getBytes();
    }

    private void transform(byte[] input, int offset, int len, byte[] output,
                           int outOffset) {

        // Both bounds checks run before any byte is written, so a short buffer leaves output
        // untouched.
        if ((offset + len) > input.length) {
            throw new RuntimeException("input buffer too short");
        }
        if ((outOffset + len) > output.length) {
            throw new RuntimeException("output buffer too short");
        }
        int tmp = 0;
        for (int inOff = 0; inOff < len; inOff++) {
            // Masking with 0xff turns the signed byte sums into indexes 0..255.
            i = (i + 1) & 0xff;
            j = (j + sbox[i]) & 0xff;
            tmp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = (byte) tmp;
            // Each byte is XORed with the next keystream byte, so one pass both encrypts and
            // decrypts.
            output[inOff + outOffset] = (byte) (input[inOff + offset] ^ sbox[(sbox[i] + sbox[j]) & 0xff]);
        }
    }

    /**
     * Reset the  Cipher.
     *
     * @param keyBytes key bytes
     */
    private void scheduleKey(byte[] keyBytes) {
        byte tmp;
        // Resetting i and j makes the following transform start at the first keystream byte.
        i = 0;
        j = 0;
        // 申请RC4 sbox 空间
        if (sbox == null) {
            sbox = new byte[SBOX_SIZE];
        }
        for (int inOff = 0; inOff < SBOX_SIZE; inOff++) {
            sbox[inOff] = (byte) inOff;
        }
        // 密钥调度使用局部索引，流状态 i、j 保持为 0
        int swapIndex = 0;
        for (int inOff = 0, kc = 0; inOff < SBOX_SIZE; inOff++) {
            // kc cycles through the key bytes. An empty key fails here, because keyBytes[0] is
            // read on the first pass.
            swapIndex = (swapIndex + ((keyBytes[kc] & 0xff)) + sbox[inOff]) & 0xff;
            tmp = sbox[inOff];
            sbox[inOff] = sbox[swapIndex];
            sbox[swapIndex] = tmp;
            kc++;
            kc = (kc % keyBytes.length);
        }
    }

    /**
     * Initialize the data of the sbox.
     */
    private void initState() {
        scheduleKey(key);
    }

    /**
     * Data Encrypt.
     *
     * @param src data need to encrypt.
     * @return encrypted data.
     */
    public byte[] encrypt(byte[] src) {
        initState();
        byte[] out = new byte[src.length];

        transform(src, 0, src.length, out, 0);

        return out;
    }

    /**
     * Data Decrypt.
     *
     * @param src data need to decrypt.
     * @return decrypted data.
     */
    public byte[] decrypt(byte[] src) {
        initState();
        byte[] out = new byte[src.length];

        transform(src, 0, src.length, out, 0);
        return out;
    }
}
