/*
 * Converts between bytes and Base64 text in the standard alphabet with '=' padding. decode skips
 * spaces, tabs and line breaks, returns null on any other byte outside the alphabet, and trims its
 * result to the bytes it actually produced. encode writes 4 characters per 3 input bytes and pads
 * the last group. It also inserts a newline after every 76 encoded characters, which decode then
 * skips.
 */
package platform.crypto;

import java.io.UnsupportedEncodingException;

/**
 * BASE64 编解码
 */
@SuppressWarnings("ALL")
public final class Base64Codec {
    // Encoding alphabet
    private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    // decode
    public static byte[] decode(byte[] encoded) {
        return decode(encoded, encoded.length);
    }

    public static byte[] decode(byte[] encoded, int len) {
        // Every 4 input characters yield at most 3 bytes. Input shorter than 4 characters, such as
        // "QQ", returns an empty array.
        int maxDecodedLength = len / 4 * 3;
        if (maxDecodedLength == 0) {
            return new byte[0];
        }

        byte pad = (byte) '='; // Pad character
        int outBuffPosn = 0;
        int b4Posn = 0;
        int pads = 0;
        int bits = 0;
        int currentByte = 0;

        byte[] decodedData = new byte[maxDecodedLength];

        // Count trailing padding; the data to decode ends before it.
        int end = len;
        // Scans backwards so trailing padding and whitespace are excluded from the main loop; for
        // example, "TWE=\n" gives end 3 and pads 1.
        for (; end > 0; end--) {
            currentByte = encoded[end - 1];
            if (currentByte == '\n' || currentByte == '\r' || currentByte == ' ' || currentByte == '\t') {
                // just skip whitespace
            } else if (currentByte == pad) {
                pads++;
            } else {
                break;
            }
        }

        for (int i = 0; i < end; i++) {
            currentByte = encoded[i];

            if (currentByte == '\n' || currentByte == '\r' || currentByte == ' ' || currentByte == '\t') {
                // just skip whitespace
            } else {
                // Maps each character to its 6-bit value. 'A'-'Z' become 0-25, 'a'-'z' minus 71
                // become 26-51, and '0'-'9' plus 4 become 52-61.
                if (currentByte >= 0 && currentByte <= 127) {
                    if (currentByte >= 'A' && currentByte <= 'Z') {
                        currentByte = currentByte - 'A';
                    } else if (currentByte >= 'a' && currentByte <= 'z') {
                        currentByte = currentByte - 71;
                    } else if (currentByte >= '0' && currentByte <= '9') {
                        currentByte = currentByte + 4;
                    } else if (currentByte == '+') {
                        currentByte = 62;
                    } else if (currentByte == '/') {
                        currentByte = 63;
                    } else {
                        return null; // ERROR: Illegal character
                    }

                    // bits collects sextets, and older bits shift past the low 24. The masks below
                    // therefore read only the last four sextets.
                    bits = bits << 6;
                    bits = bits | (currentByte & 0xFF);
                    b4Posn++;

                    // Each completed group of four characters yields three bytes.
                    if (b4Posn % 4 == 0) {
                        decodedData[outBuffPosn++] = (byte) ((bits & 0xFF0000) >> 16);
                        decodedData[outBuffPosn++] = (byte) ((bits & 0xFF00) >> 8);
                        decodedData[outBuffPosn++] = (byte) (bits & 0xFF);
                    }
                } else {
                    return null; // ERROR: Illegal character
                }
            }
        }

        // Finishes a partial final group. One pad leaves three sextets and emits two bytes; two
        // pads leave two sextets and emit one byte. For example, "TWE=" gives T=19, W=22, E=4;
        // shifted by 6, these produce bytes 77 and 97, "Ma".
        if (pads > 0 && end > 0) {
            bits = bits << (6 * pads);
            decodedData[outBuffPosn++] = (byte) ((bits & 0xFF0000) >> 16);

            if (pads == 1) {
                decodedData[outBuffPosn++] = (byte) ((bits & 0xFF00) >> 8);
            }
        }

        // Trim to the actual decoded length.
        byte[] temp = new byte[outBuffPosn];
        System.arraycopy(decodedData, 0, temp, 0, outBuffPosn);
        return temp;
    }

    // encode
    public static String encode(byte[] source, String encoding) throws UnsupportedEncodingException {
        // Output buffer: encoded length plus room for line breaks and padding.
        int paddedSize = source.length * 4 / 3;
        // Sized at 4/3 of the input, plus one slot per 76-character line and 3 more for rounding
        // and padding. For example, 4 bytes get 5 + 0 + 3 = 8 slots for one full group plus
        // "xx==".
        byte[] paddedBuffer = new byte[paddedSize + (paddedSize / 76 + 3)];

        // Indexes into source and paddedBuffer, respectively.
        int sourceIndex = 0;
        int paddedBufferIndex = 0;

        // Number of line breaks inserted.
        int newlineCount = 0;

        // Covers whole 3-byte groups only; the 1 or 2 leftover bytes are handled by the switch
        // below.
        for (; sourceIndex < source.length - source.length % 3; paddedBufferIndex += 4) {
            // 3 bytes to process.
            // Each 3 bytes yields 4 bytes.
            paddedBuffer[paddedBufferIndex] = ALPHABET[(source[sourceIndex] & 0xff) >> 2];
            // The four characters take the top 6 bits of byte 0, then 2 bits plus 4 bits, then 4
            // bits plus 2 bits, then the low 6 bits of byte 2.
            paddedBuffer[paddedBufferIndex + 1] = ALPHABET[(source[sourceIndex] & 3) << 4 | (source[sourceIndex + 1] & 0xff) >> 4];
            paddedBuffer[paddedBufferIndex + 2] = ALPHABET[(source[sourceIndex + 1] & 0xf) << 2 | (source[sourceIndex + 2] & 0xff) >> 6];
            paddedBuffer[paddedBufferIndex + 3] = ALPHABET[source[sourceIndex + 2] & 0x3f];

            // Are we at the line-break limit?
            if (((paddedBufferIndex + 4) - newlineCount) % 76 == 0 && (paddedBufferIndex + 4) != 0) {
                // Subtracting newlineCount counts only encoded characters. A newline therefore
                // follows every 76th character, which is every 19 groups or 57 source bytes.
                paddedBuffer[paddedBufferIndex + 4] = '\n';
                newlineCount++;
                paddedBufferIndex++;
            }

            sourceIndex += 3;
        }

        // One leftover byte becomes two characters plus "==", so 77 ('M') gives "TQ==". Two
        // leftover bytes become three characters plus "=".
        switch (source.length % 3) {
            case 1:
                paddedBuffer[paddedBufferIndex] = ALPHABET[(source[sourceIndex] & 0xff) >> 2];
                paddedBuffer[paddedBufferIndex + 1] = ALPHABET[(source[sourceIndex] & 3) << 4];
                paddedBuffer[paddedBufferIndex + 2] = '=';
                paddedBuffer[paddedBufferIndex + 3] = '=';
                paddedBufferIndex += 4;
                break;

            case 2:
                paddedBuffer[paddedBufferIndex] = ALPHABET[(source[sourceIndex] & 0xff) >> 2];
                paddedBuffer[paddedBufferIndex + 1] = ALPHABET[(source[sourceIndex] & 3) << 4
                        | (source[sourceIndex + 1] & 0xff) >> 4];
                paddedBuffer[paddedBufferIndex + 2] = ALPHABET[(source[sourceIndex + 1] & 0xf) << 2];
                paddedBuffer[paddedBufferIndex + 3] = '=';
                paddedBufferIndex += 4;
                break;

            default:
                break;
        }

        // Only the filled part of the buffer becomes the string, decoded with the given charset.
        return new String(paddedBuffer, 0, paddedBufferIndex, encoding);
    }
}
