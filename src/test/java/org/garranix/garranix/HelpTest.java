package org.garranix.garranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Test
    public void loadsTheAssetNamedByTheFileExtraWithZoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Help.class)
                .putExtra("file", "guide/index.html");
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        WebView wv = help.findViewById(R.id.hp);
        // Robolectric's WebView only records the URL it was given, so this checks the address
        // built, not the page content.
        assertEquals("file:///android_asset/guide/index.html", shadowOf(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().supportZoom());
        assertTrue(wv.getSettings().getBuiltInZoomControls());
    }
}
