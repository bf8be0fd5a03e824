/*
 * Builds a small zip, splices a hand-made APK Signing Block in front of its central directory, and
 * checks that ChannelReader reads the channel and the extra params from the block's JSON value. A
 * second case checks that a zip without a block yields null.
 */
package com.app.common.core.util.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ChannelReaderTest {

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[]{1, 2, 3});
        zip.closeEntry();
        // The comment makes the EOCD record sit before trailing bytes, so the reader's backward
        // search has to skip over them.
        zip.setComment("comment");
        zip.close();
        return bytes.toByteArray();
    }

    private static File write(byte[] content) throws Exception {
        File file = File.createTempFile("channel", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void readsChannelFromSigningBlock() throws Exception {
        byte[] zip = zip();
        ByteBuffer z = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // The EOCD is 22 bytes plus the 7-byte comment, so it starts 29 bytes before the end.
        int eocd = zip.length - 22 - "comment".length();
        // Offset 16 of the EOCD holds the central directory's start.
        int cdOffset = z.getInt(eocd + 16);

        byte[] value = "{\"channel\":\"42/7\",\"k\":\"v\"}".getBytes(StandardCharsets.UTF_8);
        // The value is 26 bytes, so one pair takes 8 + 4 + 26 = 38 bytes, and the block is 8 + 38
        // + 24 = 70 bytes.
        int pairsSize = 8 + 4 + value.length;
        ByteBuffer block = ByteBuffer.allocate(8 + pairsSize + 24).order(ByteOrder.LITTLE_ENDIAN);
        // Both size fields hold 62, the block size without the leading size field. The pair's
        // length of 30 covers its 4-byte id and the value. The 16-byte magic ends the block.
        block.putLong(pairsSize + 24).putLong(4 + value.length).putInt(0x71777777).put(value)
                .putLong(pairsSize + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        ByteBuffer apk = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // Layout: the zip's entries, then the 70-byte block, then the central directory and EOCD
        // moved back by 70 bytes.
        apk.put(zip, 0, cdOffset).put(block.array()).put(zip, cdOffset, zip.length - cdOffset);
        // The EOCD now sits 70 bytes later, and its central directory offset must grow by 70 so
        // that the block lies directly before it.
        apk.putInt(block.capacity() + eocd + 16, cdOffset + block.capacity());

        ChannelInfo info = ChannelReader.readChannelInfo(write(apk.array()));
        assertEquals("42/7", info.getChannel());
        assertEquals(Collections.singletonMap("k", "v"), info.getParams());
    }

    @Test
    public void plainZipHasNoChannel() throws Exception {
        // Without the block's magic before the central directory, the reader is expected to return
        // null rather than throw.
        assertNull(ChannelReader.readChannelInfo(write(zip())));
    }
}
