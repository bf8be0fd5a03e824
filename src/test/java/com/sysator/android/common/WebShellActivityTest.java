/*
 * Opens WebShellActivity with a URL in its URL_KEY extra, then checks that the WebView loaded
 * exactly that URL and that the title bar's left button finishes the screen.
 */
package com.sysator.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sysator.android.AppTestBase;
import com.sysator.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebShellActivityTest extends AppTestBase {

    @Test
    public void loadsGivenUrlAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShellActivity.class)
                .putExtra(WebShellActivity.URL_KEY, "https://img.example/privacy-policy.html");
        WebShellActivity web = Robolectric.buildActivity(WebShellActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals("https://img.example/privacy-policy.html", shadowOf(webView).getLastLoadedUrl());
        // The left title bar button acts as back.
        web.findViewById(R.id.common_title_bar_left_button).performClick();
        assertTrue(web.isFinishing());
    }
}
