/*
 * Downloads one data file named by the launching intent. It first checks storage through
 * Utils.DetectStorage, whose result is either the marker "space" or the directory used as the
 * target folder. onCreate validates the request, saves it to the default SharedPreferences and
 * arms the button. StartDownload then drives PRDownloader, whose listeners keep rewiring that same
 * button between pause, resume, retry and exit, and the downloadId field is shared by those
 * listeners and onDestroy.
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

public class Downloader extends Activity {
    String name;
    long size;
    String link;
    String path;
    TextView stat;
    ProgressBar pb;
    Button start;
    /**
     * Id returned by the download request. The pause and resume handlers read it when clicked,
     * onDestroy pauses it, and it stays 0 until a download starts.
     */
    int downloadId;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the transfer when the screen is destroyed; any exception, for example when no
        // download was ever started, is swallowed so destruction continues.
        try {
            PRDownloader.pause(downloadId);
        } catch (Exception ignored){

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the length of a possibly long download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.downloader);
        // permitAll lifts StrictMode's thread checks, so disk calls on the main thread, such as
        // exists and mkdirs in StartDownload, raise no violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // PRDownloader timeouts are in milliseconds, so 30_000_000 gives 500 minutes; enabling the
        // database lets the library keep records of download progress.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000_000)
                .setConnectTimeout(30_000_000)
                .setDatabaseEnabled(true)
                .build();
        // Must run before any PRDownloader.download call, and it is repeated on every onCreate.
        PRDownloader.initialize(getApplicationContext(), config);
        start = findViewById(R.id.buttonstartdn);
        pb = findViewById(R.id.downloadpb);
        stat = findViewById(R.id.stat);
        Intent i = getIntent();
        if (i != null) {
            name = i.getStringExtra("name");
            // size is in bytes and falls back to 0 when the extra is absent.
            size = i.getLongExtra("size",0);
            link = i.getStringExtra("link");
            // matches with a plain word acts as exact whole-string equality; DetectStorage is
            // called again in the else branch, so the storage check runs twice.
            if (Utils.DetectStorage(size).matches("space")) {
                final AlertDialog alertDialog = new AlertDialog.Builder(Downloader.this).create();
                alertDialog.setTitle(Html.fromHtml(" <font color=\"red\">کمبود فضا!</font> "));
                // Integer division by 1048576 turns bytes into whole megabytes, e.g. 157286400
                // gives 150.
                alertDialog.setMessage("برای دانلود دیتا باید " + size/1048576 + " مگابایت فضا در حافظه داشته باشید !");
                // Not cancelable, so the only way out is the button, which finishes the activity.
                alertDialog.setCancelable(false);
                alertDialog.setButton("باشه!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();
            } else {
                path = Utils.DetectStorage(size);
                // Persists the request under unsuffixed keys; Downloader2 uses keys ending in 2,
                // so the two requests don't overwrite each other.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Downloader.this);
                SharedPreferences.Editor spen = sp.edit();
                spen.putString("name",name);
                spen.putLong("size",size);
                spen.putString("link",link);
                spen.putString("path",path);
                spen.apply();
                // The button is wired only on this branch; on the low-space branch it gets no
                // listener.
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
        // path is the directory; the file itself is saved as path/name.
        File file = new File(path);
        //create folder if not exist
        if (!file.exists()) {
            file.mkdirs();
        }
        stat.setText("در حال اتصال به سرور");
        // downloadId is assigned when start returns; the click handlers below read the field
        // later, so they act on this value.
        downloadId = PRDownloader.download(link, path + "/", name)
                .build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        pb.setVisibility(View.VISIBLE);
                        start.setText("توقف");
                        // While the download runs the button pauses it; the pause listener turns
                        // the button into resume, and this listener turns it back on resume.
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
                        // Rewrites the last progress text, e.g. "Downloading(12 MB/150 MB)(8%)"
                        // becomes "Download Paused(12 MB/150 MB)(8%)"; if no progress has arrived
                        // yet, the connecting text stays as it is.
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
                        // Integer division gives whole megabytes, so 1.5 MB shows as 1.
                        long downloaded = progress.currentBytes/(1024*1024);
                        long max = progress.totalBytes/(1024*1024);
                        // Multiplying before dividing keeps precision in long arithmetic, e.g.
                        // 78643200*100/157286400 = 50; totalBytes must be positive for this
                        // division.
                        int pr = (int) (progress.currentBytes * 100 / progress.totalBytes);
                        stat.setText("Downloading(" + downloaded + " MB/" + max + " MB)(" + pr + "%)");
                        pb.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                    }
                }).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                stat.setText("دانلود کامل شد");
                pb.setVisibility(View.INVISIBLE);
                start.setText("دیتا دانلود شد. برای خروج اینجارا ضربه بزنید");
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

            @Override
            public void onError(com.downloader.Error error) {
                stat.setText("موردی در اتصالات شما رخ داد");
                // The no-argument Handler binds to the calling thread's Looper; after 1000 ms the
                // short error text is replaced by a longer hint to press retry.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        stat.setText("موردی در اتصالات بوجود آمد، برای ادامه یافتن ادامه دانلود بر روی دکمه تلاش مجدد ضربه بزنید");
                    }
                }, 1000);
                pb.setVisibility(View.INVISIBLE);
                start.setText("تلاش مجدد");
                // Retry reruns StartDownload with the same link, path and name, storing a fresh
                // downloadId.
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartDownload();
                    }
                });
            }
        });
    }
}
