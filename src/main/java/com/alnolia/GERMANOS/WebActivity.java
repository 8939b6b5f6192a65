/*
 * Builds a JavaScript-enabled WebView as the entire content view and picks the first URL it loads
 * from the extras of the launching intent.
 */
package com.alnolia.GERMANOS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the event site. Opened from a notification, it loads the question's page and anchor, in
 * the same form as the overlay's link.
 */
public class WebActivity extends Activity {
    static final String SITE = "https://www.eventhost.example/app/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // keep links in this view
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("notification_pressed", false)) {
            // The URL is SITE, then goto, then "#q" and qid; for example goto "quiz" and qid "7"
            // give .../app/quiz#q7. A missing extra is joined in as the text null.
            webView.loadUrl(SITE + intent.getStringExtra("goto") + "#q" + intent.getStringExtra("qid"));
        } else {
            // Any launch without notification_pressed set to true, including one from the
            // launcher, loads the site root alone.
            webView.loadUrl(SITE);
        }
    }
}
