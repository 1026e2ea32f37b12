// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: only
// the members that Downloader and Downloader2 call.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads its URL into dirPath/fileName with HttpURLConnection on a background thread and calls
 * its listeners on the main thread.
 */
public class DownloadRequest implements Runnable {
    private final String url;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int id;
    volatile boolean paused;

    public static class Builder {
        private final String url;
        private final File file;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, file);
        }
    }

    private DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    /** There is no cancel here, so this listener is never called. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        // The listener is dropped in this stub; the library keeps it and calls it when the
        // download is cancelled.
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts downloading from the first byte and returns the id that pause and resume take. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids count up from 1 with each start in this stub, whereas the library derives the id
        // from the URL, folder and file name.
        id = PRDownloader.lastId.incrementAndGet();
        PRDownloader.requests.put(id, this);
        file.delete();
        new Thread(this).start();
        return id;
    }

    @Override
    public void run() {
        main.post(() -> onStartOrResumeListener.onStartOrResume());
        HttpURLConnection connection = null;
        try {
            long done = file.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PRDownloader.config.connectTimeout);
            connection.setReadTimeout(PRDownloader.config.readTimeout);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                done = 0;
            }
            long total = done + connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; !paused && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    Progress progress = new Progress(done += n, total);
                    main.post(() -> onProgressListener.onProgress(progress));
                }
            }
            // A pause that comes after the last byte is written leaves the download complete.
            if (paused && done != total) {
                main.post(() -> onPauseListener.onPause());
            } else {
                PRDownloader.requests.remove(id);
                main.post(() -> onDownloadListener.onDownloadComplete());
            }
        } catch (IOException e) {
            PRDownloader.requests.remove(id);
            main.post(() -> onDownloadListener.onError(new Error(e.toString())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
