/*
 * Drives the Downloader screen against a local TestServer under Robolectric. It covers a complete
 * download and a pause and resume in the middle. It also covers a 404 followed by a retry, and a
 * size too large for the free space. open builds the activity from intent extras and grabs the
 * start button and the status text. waitFor then idles the main looper until the background
 * download's posted updates reach the expected state.
 */
package org.garranix.garranix;

import static org.garranix.garranix.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private static final String DONE = "دانلود کامل شد";
    /**
     * 200,000 bytes spans many 8192-byte reads, so progress is reported repeatedly and a pause can
     * fall mid-file.
     */
    private final byte[] data = new byte[200_000];
    private TestServer server;
    private Downloader screen;
    private Button button;
    private TextView stat;

    @Before
    public void setUp() throws Exception {
        // A fixed seed makes the content the same on every run.
        new Random(1).nextBytes(data);
        server = new TestServer();
        // 1000 blocks of 4 KiB available
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String link, long size) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Downloader.class)
                .putExtra("name", "data.bin").putExtra("size", size).putExtra("link", link);
        // setup() runs create, start and resume, so onCreate's storage check and the pref writes
        // have already happened when this returns.
        screen = Robolectric.buildActivity(Downloader.class, intent).setup().get();
        button = screen.findViewById(R.id.buttonstartdn);
        stat = screen.findViewById(R.id.stat);
    }

    private File downloaded() {
        // Uses the same size the intent passes, so it resolves to the folder the download wrote
        // to.
        return new File(Utils.DetectStorage(data.length), "data.bin");
    }

    @Test
    public void downloadsTheFileAndTheButtonThenFinishes() throws Exception {
        server.files.put("/data.bin", data);
        open(server.url("/data.bin"), data.length);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals("data.bin", sp.getString("name", null));
        assertEquals(data.length, sp.getLong("size", 0));
        assertEquals(server.url("/data.bin"), sp.getString("link", null));
        // The path stored is whatever DetectStorage returns for this size, here the obb folder.
        assertEquals(Utils.DetectStorage(data.length), sp.getString("path", null));

        button.performClick();
        waitFor(() -> DONE.equals(stat.getText().toString()));
        assertArrayEquals(data, Files.readAllBytes(downloaded().toPath()));
        // A finished download is expected to hide the progress bar.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.downloadpb).getVisibility());
        // After completion the same button finishes the activity instead of downloading again.
        button.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tapWhileDownloadingPausesAndTheNextTapResumes() throws Exception {
        server.files.put("/data.bin", data);
        // With the gate set, the server sends the first 100,000 bytes and then blocks, so the
        // first tap can't complete before the pause tap.
        server.gate = new CountDownLatch(1);
        open(server.url("/data.bin"), data.length);
        button.performClick();
        waitFor(() -> stat.getText().toString().startsWith("Downloading"));
        assertTrue(stat.getText().toString().matches("Downloading\\(\\d+ MB/\\d+ MB\\)\\(\\d+%\\)"));

        // Pausing before the gate opens means the reading thread sees the flag before it writes
        // the rest.
        button.performClick();
        server.gate.countDown();
        waitFor(() -> button.getText().toString().equals("ادامه"));
        assertTrue(stat.getText().toString().matches("Download Paused\\(\\d+ MB/\\d+ MB\\)\\(\\d+%\\)"));
        // Only part of the file is on disk after the pause.
        assertTrue(downloaded().length() < data.length);

        // The resumed request asks for "bytes=N-" from the partial file's length, and the server
        // answers 206 with the remainder.
        button.performClick();
        waitFor(() -> DONE.equals(stat.getText().toString()));
        assertArrayEquals(data, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void notFoundShowsTheErrorAndRetryDownloadsAgain() throws Exception {
        // Nothing is registered under this path yet, so the server answers 404 and the screen is
        // expected to offer a retry.
        open(server.url("/data.bin"), data.length);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("تلاش مجدد"));
        assertEquals("موردی در اتصالات شما رخ داد", stat.getText().toString());

        // Registering the file before the second tap lets the retry succeed.
        server.files.put("/data.bin", data);
        button.performClick();
        waitFor(() -> DONE.equals(stat.getText().toString()));
        assertArrayEquals(data, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void tooLittleRoomShowsTheSizeAndItsButtonFinishes() {
        // 10 × 1,048,576 = 10,485,760 bytes exceeds the 4,096,000 available, so DetectStorage
        // returns "space" and the dialog opens.
        open(server.url("/data.bin"), 10L * 1048576);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("کمبود فضا!"));
        assertTrue(shadowOf(dialog).getMessage().toString().contains(" 10 مگابایت"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // finish runs through the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
