/*
 * Keeps each book's reading progress as its raw JSON string in PreferenceStore, keyed by a prefix
 * plus the book id. Also streams chapter downloads to disk and unpacks zip archives into a
 * directory. downloadFile writes into a ".part" sibling and renames it only after the whole body
 * has arrived, so the target path appears only once it is complete. It reports progress to the
 * listener after every chunk and once more at the end.
 */
package com.sysator.android.common.download;

import com.alibaba.fastjson.JSON;
import com.sysator.android.common.PreferenceStore;
import com.sysator.android.common.model.NovelOrderState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads and unzips game chapters, and keeps the reading progress of each book.
 */
public class DownloadHelper {

    /**
     * The key prefix is shared by load, save and delete, so all three address the same entry for a
     * given book id.
     */
    private static final String PROGRESS_KEY_PREFIX = "novel_order_state_";

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * The saved progress of the book, or null when none is saved.
     */
    public static NovelOrderState loadProgress(String bookId) {
        // A missing entry reads back as null. Anything else is parsed into NovelOrderState.
        String json = PreferenceStore.getString(PROGRESS_KEY_PREFIX + bookId, null);
        return json == null ? null : JSON.parseObject(json, NovelOrderState.class);
    }

    /**
     * Saves the progress JSON that the game hands over, under the book it names.
     */
    public static void saveProgress(String json) {
        // The JSON is parsed only to find novelId for the key. The string stored is the caller's
        // original text, not a re-serialized copy.
        NovelOrderState state = JSON.parseObject(json, NovelOrderState.class);
        PreferenceStore.putString(PROGRESS_KEY_PREFIX + state.novelId, json);
    }

    public static void deleteProgress(String bookId) {
        PreferenceStore.putString(PROGRESS_KEY_PREFIX + bookId, null);
    }

    /**
     * Downloads url into file; contentLength is 0 when the server does not tell it.
     */
    public static void downloadFile(String url, File file, ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed: " + connection.getResponseCode());
            }
            // getContentLengthLong gives -1 when the server sends no length, and max turns that
            // into 0, e.g. -1 becomes 0 and 5000 stays 5000.
            long contentLength = Math.max(connection.getContentLengthLong(), 0);
            file.getParentFile().mkdirs();
            // A download that fails part-way leaves only the ".part" file, never a partial file at
            // the target path.
            File partFile = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                long bytesRead = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytesRead += count;
                    // Called after each chunk of up to 8192 bytes with done false. For example, a
                    // 20000-byte body gives calls at 8192, 16384 and 20000.
                    listener.update(bytesRead, contentLength, false);
                }
            }
            if (!partFile.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            // The final call passes the file's length on disk and done true, after the rename has
            // succeeded.
            listener.update(file.length(), contentLength, true);
        } finally {
            connection.disconnect();
        }
    }

    public static void unzipFile(File zipFile, File dir) throws IOException {
        try (InputStream in = new FileInputStream(zipFile)) {
            unzipStream(in, dir);
        }
    }

    public static void unzipStream(InputStream inputStream, File dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Each entry's name is resolved against dir, so nested names become nested files
                // under it.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent directories are created here because an archive may list files without
                // separate directory entries.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
