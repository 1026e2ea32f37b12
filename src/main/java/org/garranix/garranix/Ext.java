/*
 * Unzips a downloaded archive inside a started service. onStartCommand reads the folder ("path2")
 * and the archive name ("name2") from the default shared preferences. It then hands both to a new
 * thread, which extracts the archive into that same folder. The thread stops the service with this
 * start's id whether extraction succeeded or only logged an IOException.
 */
package org.garranix.garranix;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the archive Downloader2 has downloaded ("path2"/"name2" in the default shared
 * preferences) into "path2", off the main thread, then stops itself.
 */
public class Ext extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final String path = sp.getString("path2", "");
        final String name = sp.getString("name2", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    unzip(new File(path, name), new File(path));
                } catch (IOException e) {
                    Log.e("err", e.toString() + " err");
                }
                // stopSelf with an id stops the service only if this was its most recent start, so
                // a start that arrived during extraction keeps it running.
                stopSelf(startId);
            }
        }).start();
        // START_NOT_STICKY means a service killed mid-extraction is not restarted on its own.
        return START_NOT_STICKY;
    }

    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            // Entries are written in archive order, and a file that already exists at an entry's
            // path is overwritten.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry such as "sub/b.txt" can arrive with no directory entry before it,
                // so its parent folders are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // read returns -1 at the end of the current entry, which ends this copy and
                    // moves on to the next entry.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
