/*
 * Holds no state. launch opens the in-app web view with the agreement title, loading the
 * configured web host with "/agreement" appended.
 */
package com.velrizo.setting.activity;

import android.app.Activity;

import com.velrizo.Configuration;
import com.velrizo.base.widget.WebViewActivity;
import com.velrizo.base.widget.webview.WebViewActivityViewModel;

/**
 * 用户协议：在网页页面中打开网站上的用户协议。
 */
public class UserAgreementActivity {

    public static void launch(Activity activity) {
        WebViewActivity.start(activity, new WebViewActivityViewModel("用户协议",
                Configuration.getInstance().getWebHost() + "/agreement"));
    }
}
