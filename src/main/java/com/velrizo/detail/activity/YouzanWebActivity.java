package com.velrizo.detail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrizo.base.BaseActivity;

/**
 * Opens the Youzan mall page of a get-up-early reward (the URL the reward describes) in a web view.
 */
public class YouzanWebActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, YouzanWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
