/*
 * Reads one entry of an APK's signing block by numeric id. readSigningBlocks opens the file
 * read-only, SigningBlockParser finds the block and turns it into an id-to-buffer map, readBlock
 * picks the requested id and copies its bytes, and readBlockString decodes them as UTF-8. An I/O
 * error, a ChannelException or a missing id all yield null.
 */
package com.app.common.core.util.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ApkSigningReader {

    private ApkSigningReader() {
    }

    public static String readBlockString(File apk, int id) {
        byte[] bytes = readBlock(apk, id);
        if (bytes == null) return null;
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readBlock(File apk, int id) {
        final Map<Integer, ByteBuffer> pairs = readSigningBlocks(apk);
        if (pairs == null) {
            return null;
        }
        final ByteBuffer block = pairs.get(id);
        if (block == null) return null;
        return copyBuffer(block);
    }

    /**
     * Copies only the bytes between position and limit, shifted by arrayOffset because the buffer
     * may view part of a larger backing array; for example, offset 8, position 0 and limit 4 copy
     * array bytes 8 to 11. This relies on the buffer having an accessible backing array.
     */
    private static byte[] copyBuffer(ByteBuffer buffer) {
        byte[] result = buffer.array();
        int offset = buffer.arrayOffset();
        return Arrays.copyOfRange(result, offset + buffer.position(), offset + buffer.limit());
    }

    private static Map<Integer, ByteBuffer> readSigningBlocks(File apk) {
        RandomAccessFile sourceFile = null;
        FileChannel source = null;
        try {
            sourceFile = new RandomAccessFile(apk, "r");
            source = sourceFile.getChannel();
            // Any IOException or ChannelException is swallowed, and the method returns null after
            // the finally block closes what was opened.
            return SigningBlockParser.parseIdValues(SigningBlockParser.findSigningBlock(source).getFirst());
        } catch (IOException | ChannelException ignored) {
        } finally {
            // The channel and the file are closed separately, and each close error is ignored so
            // the other still gets closed.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
            if (sourceFile != null) {
                try {
                    sourceFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
