// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: only
// the members that Downloader and Downloader2 call.
package com.downloader;

/** Why a download failed: an HTTP error status or an I/O failure. */
public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
