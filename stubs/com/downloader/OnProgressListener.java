// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: only
// the members that Downloader and Downloader2 call.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
