package com.melnetor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
 * Downloads a file over HTTP on its own thread, reporting on the main thread; unpacks a downloaded zip.
 */
public class DownloadUtil {

    public interface DownloadCallback {
        void onDownloadSucceed();

        void onDownloadFailed(String error);

        void onProgress(int percent);
    }

    /** Writes url to destPath + ".tmp", renamed to destPath once complete. */
    public void download(Context context, final DownloadCallback callback, final String url, final String destPath) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(destPath + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + conn.getResponseCode());
                        }
                        long total = conn.getContentLength(), done = 0;
                        int last = -1, n;
                        tmp.getParentFile().mkdirs();
                        byte[] buf = new byte[8192];
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                                done += n;
                                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                                if (percent != last) {
                                    last = percent;
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onProgress(percent);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (!tmp.renameTo(new File(destPath))) {
                        throw new IOException("cannot rename " + tmp);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadSucceed();
                        }
                    });
                } catch (final IOException e) {
                    tmp.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadFailed(e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    /** Unpacks a downloaded zip into folder; the files lie flat there, so only each entry's last name is kept. */
    public static void unzip(File zip, File folder) throws IOException {
        folder.mkdirs();
        byte[] buf = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (!e.isDirectory()) {
                    String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                    try (OutputStream out = new FileOutputStream(new File(folder, name))) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
        }
    }
}
