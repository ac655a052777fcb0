package com.pay.paytypelibrary.activity;

import android.webkit.WebView;

/**
 * The H5 quick-pay page: shows the gateway's HTML from the extra "data" instead of a url.
 */
public class H5KjWebActivity extends UrlWebActivity {
    @Override
    public void load(WebView webView) {
        // The null base URL means the HTML is loaded with no origin, so relative links in it have
        // nothing to resolve against. Settings and the "android" interface are already in place
        // when this runs.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("data"), "text/html", "UTF-8", null);
    }
}
