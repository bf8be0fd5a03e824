/*
 * Opens the URL from the "url" intent extra in a WebView inside this activity, with a title-bar
 * button that closes the screen.
 */
package com.sysator.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysator.android.R;

public class WebShellActivity extends BaseActivity implements View.OnClickListener {

    public static final String URL_KEY = "url";

    private WebView webView;

    /**
     * Returning false makes the WebView load every clicked link itself instead of passing it to
     * another app.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String url = intent.getStringExtra(URL_KEY);

        setContentView(R.layout.web_shell_activity);

        findViewById(R.id.common_title_bar_left_button).setOnClickListener(this);

        webView = findViewById(R.id.web_view);
        // The client is set before loadUrl, so links from the first page are also handled inside
        // the view.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left button is the only click handled, and it closes the activity.
            case R.id.common_title_bar_left_button:
                finish();
                break;
        }
    }
}
