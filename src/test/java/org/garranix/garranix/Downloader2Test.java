/*
 * Runs Downloader2 end to end against a local TestServer serving an in-memory zip. The test waits
 * for the finished message and checks that the archive landed in the storage folder. It then runs
 * the Ext service from the intent Downloader2 started and checks that each entry was extracted
 * with its contents.
 */
package org.garranix.garranix;

import static org.garranix.garranix.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Downloader2Test {
    private static final String[] ENTRIES = {"a.txt", "sub/b.txt"};

    @Test
    public void completedDownloadStartsExtWhichUnzipsIntoTheFolder() throws Exception {
        // Two entries, one in a subfolder, so the unzip must also create the parent folder.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String entry : ENTRIES) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("data of " + entry).getBytes(StandardCharsets.UTF_8));
            }
        }
        TestServer server = new TestServer();
        server.files.put("/data.zip", zip.toByteArray());
        // 1000 available blocks give DetectStorage far more room than this small zip needs, so it
        // returns the obb folder rather than "space".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, Downloader2.class).putExtra("name2", "data.zip")
                .putExtra("size2", (long) zip.size()).putExtra("link2", server.url("/data.zip"));
        Downloader2 screen = Robolectric.buildActivity(Downloader2.class, intent).setup().get();
        TextView stat = screen.findViewById(R.id.stat);
        screen.findViewById(R.id.buttonstartdn).performClick();
        // Completion is posted to the main looper by the download thread, so waitFor keeps idling
        // the looper until the status text changes.
        waitFor(() -> "دانلود کامل شد".equals(stat.getText().toString()));
        server.stop();

        // The same size as the "size2" extra, so DetectStorage resolves to the folder the download
        // used.
        File dir = new File(Utils.DetectStorage(zip.size()));
        assertTrue(new File(dir, "data.zip").isFile());
        // Robolectric only records services started by the activity, so the test builds Ext itself
        // from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Ext.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes start id 1, which Ext later hands to stopSelf.
        Ext ext = Robolectric.buildService(Ext.class, started).create().startCommand(0, 1).get();
        // Extraction runs on Ext's own thread, and the stop flag turns true only after unzip has
        // returned.
        waitFor(() -> shadowOf(ext).isStoppedBySelf());
        for (String entry : ENTRIES) {
            assertEquals("data of " + entry,
                    new String(Files.readAllBytes(new File(dir, entry).toPath()), StandardCharsets.UTF_8));
        }
    }
}
