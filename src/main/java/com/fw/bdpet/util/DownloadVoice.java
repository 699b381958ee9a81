package com.fw.bdpet.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches voice messages so MediaPlayer can play them from a local file.
 */
public class DownloadVoice {

    /**
     * Downloads url to the app's files dir as folder/fileName, e.g. "TestRecord/" and "42.amr" give
     * getFilesDir()/TestRecord/42.amr, replacing any earlier copy. Returns 0 when the file is saved
     * and -1 on any failure, which leaves no partial file. It blocks, so call it off the main
     * thread.
     */
    public static int downloadmp(String url, String folder, String fileName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return -1;
        }
        File dir = new File(Application.getContext().getFilesDir(), folder == null ? "" : folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return -1;
        }
        File file = new File(dir, fileName);
        // Written beside the target first, so a broken download never replaces a good file.
        File temp = new File(dir, fileName + ".tmp");

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
            if (file.exists()) {
                file.delete();
            }
            return temp.renameTo(file) ? 0 : -1;
        } catch (Exception e) {
            // A bad address, a non-HTTP URL or a broken connection all count as a failure.
            e.printStackTrace();
            return -1;
        } finally {
            close(in);
            close(out);
            if (temp.exists()) {
                temp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
