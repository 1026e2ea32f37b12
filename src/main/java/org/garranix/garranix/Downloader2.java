/*
 * Runs the same download flow as Downloader for a second data file. It reads the extras name2,
 * size2 and link2, saves them with path2 under matching suffixed preference keys, and logs
 * download errors. When the download completes it starts the Ext service before offering exit. The
 * listeners rewire one button through pause, resume, retry and exit, and all of them act on the
 * shared downloadId field.
 */
package org.garranix.garranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;

public class Downloader2 extends Activity {
    String name;
    long size;
    String link;
    String path;
    TextView stat;
    ProgressBar pb;
    Button start;
    /**
     * Set from the value that start returns; it is 0 before any download, and the pause handler,
     * the resume handler and onDestroy all read it.
     */
    int downloadId;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing on destroy stops the transfer with the screen; a failure, such as no download
        // having begun, is ignored.
        try {
            PRDownloader.pause(downloadId);
        } catch (Exception ignored){

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the display from sleeping during a long transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.downloader);
        // Turns off StrictMode's main-thread checks, so the file-system calls in StartDownload run
        // on the UI thread without violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Both timeouts are in milliseconds, so 30_000_000 is 500 minutes; the database option
        // makes the library store download progress.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000_000)
                .setConnectTimeout(30_000_000)
                .setDatabaseEnabled(true)
                .build();
        // Has to precede every PRDownloader.download call and is run again on each onCreate.
        PRDownloader.initialize(getApplicationContext(), config);
        start = findViewById(R.id.buttonstartdn);
        pb = findViewById(R.id.downloadpb);
        stat = findViewById(R.id.stat);
        Intent i = getIntent();
        if (i != null) {
            name = i.getStringExtra("name2");
            // Bytes, defaulting to 0 when size2 is missing.
            size = i.getLongExtra("size2",0);
            link = i.getStringExtra("link2");
            // "space" is compared as an exact string; the same DetectStorage call is made again
            // for the path below.
            if (Utils.DetectStorage(size).matches("space")) {
                final AlertDialog alertDialog = new AlertDialog.Builder(Downloader2.this).create();
                alertDialog.setTitle(Html.fromHtml(" <font color=\"red\">کمبود فضا!</font> "));
                // Bytes divided by 1048576 give whole megabytes, e.g. 209715200 becomes 200.
                alertDialog.setMessage("برای دانلود دیتا باید " + size/1048576 + " مگابایت فضا در حافظه داشته باشید !");
                // The dialog can't be dismissed except through its button, which closes the
                // activity.
                alertDialog.setCancelable(false);
                alertDialog.setButton("باشه!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();
            } else {
                path = Utils.DetectStorage(size);
                // The suffixed keys keep this request apart from the one Downloader saves under
                // name, size, link and path.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Downloader2.this);
                SharedPreferences.Editor spen = sp.edit();
                spen.putString("name2",name);
                spen.putLong("size2",size);
                spen.putString("link2",link);
                spen.putString("path2",path);
                spen.apply();
                // Only armed when storage is adequate; otherwise the button does nothing.
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartDownload();
                    }
                });
            }
        } else {
            Toast.makeText(this, "خطایی پیش آمده", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void StartDownload() {
        // Creates the target folder if needed; the download lands at path/name.
        File file = new File(path);
        //create folder if not exist
        if (!file.exists()) {
            file.mkdirs();
        }
        stat.setText("در حال اتصال به سرور");
        // The listeners read downloadId only when clicked, after this assignment has run.
        downloadId = PRDownloader.download(link, path + "/", name)
                .build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        pb.setVisibility(View.VISIBLE);
                        start.setText("توقف");
                        // Clicking during a transfer pauses it; onPause then swaps the button to
                        // resume, and onStartOrResume swaps it back.
                        start.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    PRDownloader.pause(downloadId);
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        // Swaps the word in the latest progress line, so "Downloading(40 MB/200
                        // MB)(20%)" becomes "Download Paused(40 MB/200 MB)(20%)"; the connecting
                        // message has no such word and is left as is.
                        stat.setText(stat.getText().toString().replace("Downloading","Download Paused"));
                        start.setText("ادامه");
                        start.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PRDownloader.resume(downloadId);
                            }
                        });
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Whole megabytes by integer division; 2.9 MB shows as 2.
                        long downloaded = progress.currentBytes/(1024*1024);
                        long max = progress.totalBytes/(1024*1024);
                        // Multiplying by 100 first keeps the percentage exact in long math, e.g.
                        // 104857600*100/209715200 = 50; it assumes totalBytes is above 0.
                        int pr = (int) (progress.currentBytes * 100 / progress.totalBytes);
                        stat.setText("Downloading(" + downloaded + " MB/" + max + " MB)(" + pr + "%)");
                        pb.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                    }
                }).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Starts Ext once for each completion callback, before the completion text and
                // exit button are shown.
                startService(new Intent(Downloader2.this, Ext.class));
                stat.setText("دانلود کامل شد");
                pb.setVisibility(View.INVISIBLE);
                start.setText("دیتا دانلود شد. برای خروج اینجا را ضربه بزنید");
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

            @Override
            public void onError(com.downloader.Error error) {
                // Writes the error's toString plus " err" under the tag "err" to logcat.
                Log.e("err", error.toString() + " err");
                stat.setText("موردی در اتصالات شما رخ داد");
                // This Handler uses the Looper of the thread running the callback; 1000 ms later
                // the brief error text gives way to a fuller retry hint.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        stat.setText("موردی در اتصالات بوجود آمد، برای ادامه یافتن ادامه دانلود بر روی دکمه تلاش مجدد ضربه بزنید");
                    }
                }, 1000);
                pb.setVisibility(View.INVISIBLE);
                start.setText("تلاش مجدد");
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retrying builds a new request for the same link, path and name and
                        // replaces downloadId.
                        StartDownload();
                    }
                });
            }
        });
    }
}
