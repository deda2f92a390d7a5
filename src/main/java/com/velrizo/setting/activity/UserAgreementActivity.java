package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.velrizo.Configuration;
import com.velrizo.base.BaseActivity;

/**
 * 用户协议页：显示网站上的用户协议。
 */
public class UserAgreementActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, UserAgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Configuration.getInstance().getWebHost() + "/agreement");
    }
}
