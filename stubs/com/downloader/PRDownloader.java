// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: only
// the members that Downloader and Downloader2 call.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PRDownloader {
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    /** Started downloads that have neither completed nor failed, by id. */
    static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    static final AtomicInteger lastId = new AtomicInteger();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    /** Stops the download after the bytes being read are written; an unknown id does nothing. */
    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.paused = true;
        }
    }

    /** Goes on with a paused download from the length of its partial file. */
    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null && request.paused) {
            request.paused = false;
            new Thread(request).start();
        }
    }
}
