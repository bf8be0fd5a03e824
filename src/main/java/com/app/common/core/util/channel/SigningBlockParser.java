package com.app.common.core.util.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block, which stands just before the ZIP central directory, and reads its
 * id-value pairs. All numbers in the block are little-endian.
 */
final class SigningBlockParser {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final byte[] MAGIC = {'A', 'P', 'K', ' ', 'S', 'i', 'g', ' ',
            'B', 'l', 'o', 'c', 'k', ' ', '4', '2'};

    private SigningBlockParser() {
    }

    /**
     * @return the whole signing block (from its first size field to the end of the magic) and its
     * offset in the file
     */
    static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException, ChannelException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new ChannelException("not a zip file");
        }
        // The End of Central Directory record sits at the end, possibly followed by a comment.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = ByteBuffer.allocate(tailSize).order(ByteOrder.LITTLE_ENDIAN);
        // Reads the last tailSize bytes of the file. A file of exactly 22 bytes leaves offset 0 as
        // the only candidate.
        channel.read(tail, fileSize - tailSize);
        int eocd = -1;
        // Scans backwards from the end. A signature counts only when its comment-length field at
        // +20 reaches exactly to the file end, so comment bytes that happen to hold the signature
        // are passed over. For example, a 7-byte comment puts the record at tailSize - 29.
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xffff) == tailSize - i - EOCD_MIN_SIZE) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new ChannelException("no end of central directory record");
        }
        // Unsigned 32-bit field at +16 of the record.
        long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;

        // Footer before the central directory: uint64 block size, then the 16-byte magic.
        if (centralDirOffset < 32 || centralDirOffset > fileSize) {
            throw new ChannelException("no signing block");
        }
        // The footer is the 24 bytes just before the central directory: the size at 0 and the
        // magic at 8.
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(footer, centralDirOffset - 24);
        for (int i = 0; i < MAGIC.length; i++) {
            if (footer.get(8 + i) != MAGIC[i]) {
                throw new ChannelException("no signing block");
            }
        }
        long sizeInFooter = footer.getLong(0);
        // The size excludes the leading size field itself.
        if (sizeInFooter < 24 || sizeInFooter > Integer.MAX_VALUE - 8 || sizeInFooter + 8 > centralDirOffset) {
            throw new ChannelException("bad signing block size: " + sizeInFooter);
        }
        // Adds back the 8-byte leading size field. For example, a footer size of 100 gives a
        // 108-byte block starting 108 bytes before the central directory. The checks above keep
        // this within int and within the file.
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        ByteBuffer block = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(block, blockOffset);
        // The leading size field must equal the one in the footer.
        if (block.getLong(0) != sizeInFooter) {
            throw new ChannelException("signing block sizes differ");
        }
        // Sets position back to 0 and limit to capacity after the read moved them.
        block.clear();
        return Pair.of(block, blockOffset);
    }

    /**
     * @param block the signing block as given by {@link #findSigningBlock(FileChannel)}
     * @return each id with its value; a value's position and limit mark its bytes
     */
    static Map<Integer, ByteBuffer> parseIdValues(ByteBuffer block) throws ChannelException {
        // Pairs lie between the leading size field and the footer (size + magic).
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        pairs.position(8);
        pairs.limit(block.capacity() - 24);
        Map<Integer, ByteBuffer> result = new LinkedHashMap<>();
        // Each pair is a uint64 length that covers the 4-byte id and the value, then the id, then
        // the value. A length below 4 or past the pairs region is rejected.
        while (pairs.hasRemaining()) {
            if (pairs.remaining() < 8) {
                throw new ChannelException("truncated id-value pair");
            }
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new ChannelException("bad id-value pair length: " + length);
            }
            int id = pairs.getInt();
            // For example, a length of 30 gives a 26-byte value.
            int valueEnd = pairs.position() + (int) length - 4;
            ByteBuffer value = pairs.duplicate();
            value.limit(valueEnd);
            // The slice shares the block's bytes. A repeated id keeps its first position in the
            // map but takes the later value.
            result.put(id, value.slice());
            pairs.position(valueEnd);
        }
        return result;
    }
}
