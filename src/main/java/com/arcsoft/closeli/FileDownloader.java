/*
 * Fetches an image over HTTP, decodes it into a Bitmap and rewrites it as a JPEG at quality 100 to
 * a local path, creating parent directories as needed. download reports the outcome as a boolean:
 * IO failures are logged and give false, and the connection is disconnected in finally on every
 * path.
 */
package com.arcsoft.closeli;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloader {
    private final String url;
    private final String savePath;

    public FileDownloader(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public boolean download() {
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            Bitmap bitmap;
            // try-with-resources closes the stream before saving; the whole image is held in
            // memory as a Bitmap.
            try (InputStream is = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
            // Data that is no image, such as an error page, decodes to null and saves nothing.
            if (bitmap == null) {
                return false;
            }

            saveBitmap(bitmap, savePath);

            return true;
        } catch (IOException e) {
            Log.info("FileDownloader", e, "FileDownloader start error");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return false;
    }

    /**
     * Re-encodes instead of copying the bytes, so the file is always JPEG whatever format the
     * server sent. The JPEG is built in memory first and then written; failures surface as
     * IOException, which download catches.
     */
    private boolean saveBitmap(Bitmap bitmap, String path) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileOutputStream outputStream = null;
        File dest = new File(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        if (null != dest.getParentFile()) {
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
        }
        // createNewFile does nothing if the file exists; the FileOutputStream then truncates it,
        // so an older image is replaced.
        dest.createNewFile();
        outputStream = new FileOutputStream(dest);
        try {
            outputStream.write(bos.toByteArray());
        } finally {
            // Closing in finally releases the file handle even when the write throws.
            outputStream.close();
        }
        return true;
    }
}
