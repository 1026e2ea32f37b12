package org.garranix.garranix;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class Utils {
    /**
     * Returns "space" when external storage has fewer than size bytes available, otherwise the
     * app's obb folder on it, where the downloads go.
     */
    public static String DetectStorage(long size) {
        File root = Environment.getExternalStorageDirectory();
        if (new StatFs(root.getPath()).getAvailableBytes() < size) {
            return "space";
        }
        return new File(root, "Android/obb/org.garranix.garranix").getPath();
    }
}
