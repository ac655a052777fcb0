package com.pay.paytypelibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * A pay page in a WebView. The page reports through the JavaScript interface "android":
 * payResult(result) returns RESULT_OK with "pay_result", payFail(reason) RESULT_CANCELED with
 * "failReason". The extra "hasTitle" false hides the title bar.
 */
public class UrlWebActivity extends Activity {
    /**
     * Public so subclasses and tests can read what was loaded.
     */
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before setContentView, so this check must stay first. A
        // missing extra keeps the title bar.
        if (!getIntent().getBooleanExtra("hasTitle", true)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        webView = new WebView(this);
        // Without JavaScript the page could not call the "android" interface.
        webView.getSettings().setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface can be reached from the page.
        webView.addJavascriptInterface(this, "android");
        setContentView(webView);
        // Subclasses override load. It runs after the interface is registered, so the first page
        // can already call back.
        load(webView);
    }

    /**
     * Hook that picks the page's content. By default it loads the extra "url".
     */
    public void load(WebView webView) {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @JavascriptInterface
    public void payResult(String result) {
        finishWith(RESULT_OK, new Intent().putExtra("pay_result", result));
    }

    @JavascriptInterface
    public void payFail(String reason) {
        finishWith(RESULT_CANCELED, new Intent().putExtra("failReason", reason));
    }

    /**
     * The page calls in on a background thread, so the result is set and the page closed on the UI
     * thread.
     */
    public final void finishWith(final int resultCode, final Intent data) {
        // Leaving with back never calls this. The activity then finishes with RESULT_CANCELED and
        // no data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(resultCode, data);
                finish();
            }
        });
    }
}
