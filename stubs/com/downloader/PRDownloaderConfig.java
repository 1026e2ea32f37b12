// Stand-in for the PRDownloader library (com.downloader), which no registry here serves: only
// the members that Downloader and Downloader2 call.
package com.downloader;

public class PRDownloaderConfig {
    int readTimeout;
    int connectTimeout;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PRDownloaderConfig config = new PRDownloaderConfig();

        public Builder setReadTimeout(int readTimeout) {
            config.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            config.connectTimeout = connectTimeout;
            return this;
        }

        /** This stand-in stores no downloads in a database, so the flag changes nothing. */
        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return config;
        }
    }
}
