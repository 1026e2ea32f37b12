/*
 * Displays a bundled HTML page from the app's assets in a zoomable WebView, with the file name
 * taken from the "file" intent extra.
 */
package org.garranix.garranix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

public class Help extends Activity {
    String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.help);
        WebView wv = findViewById(R.id.hp);
        // Enables pinch zoom together with the built-in zoom controls.
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        Intent i = getIntent();
        if (i != null) {
            wv.loadUrl("file:///android_asset/" + i.getStringExtra("file"));
        } else {
            Toast.makeText(this, "خطا", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
