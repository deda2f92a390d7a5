package com.velrizo.base.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velrizo.base.widget.webview.ProxyWebView;

public class BaseWebView extends ProxyWebView {

    public BaseWebView(Context context) {
        super(context);
        initWebView2();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView2();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView2();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView2();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView2();
    }

    /**
     * Layout editor previews skip all of this, since isInEditMode is true only there; the software
     * layer type is set before the settings are applied.
     */
    private void initWebView2() {
        if (!isInEditMode()) {
            //> 使用软件渲染
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            initWebView();
        }
    }

    /**
     * 初始化WebSettings以及滚动条等设置
     */
    public void initWebView() {
        // When getSettings yields null the method returns at once, leaving every setting below,
        // and the scroll bar and cookie setup, unapplied.
        WebSettings webSettings = getSettings();
        if (webSettings == null) {
            return;
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);

        webSettings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(WebSettings.ZoomDensity.MEDIUM.toString()));
        //> 启用地址定位
        webSettings.setGeolocationEnabled(true);
        //> 设置插件状态为，开启
        webSettings.setPluginState(WebSettings.PluginState.valueOf(WebSettings.PluginState.ON.toString()));
        //> 设置是否启用Cookie
        CookieManager.getInstance().setAcceptCookie(true);
        //> 支持缩放
        webSettings.setSupportZoom(true);
        //> 设置是否显示缩放
        webSettings.setDisplayZoomControls(false);
        //> 允许打开多窗口
        webSettings.setSupportMultipleWindows(true);

        setVerticalScrollBarEnabled(false);
        setLongClickable(true);

        setScrollbarFadingEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Remote debugging of page content is turned on only from KitKat, where
        // setWebContentsDebuggingEnabled exists, and only when the application info carries the
        // debuggable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(addHttpPrefix(url));
    }

    public boolean isCurrentUrl(String url) {
        // Compares case-insensitively with the current page URL; a null argument yields false
        // instead of throwing.
        return url != null ? url.equalsIgnoreCase(getUrl()) : false;
    }

    public static String addHttpPrefix(String url) {
        if (url == null) {
            return url;
        }
        if (url.length() > 0 &&
                !url.startsWith("http://") &&
                !url.startsWith("https://") &&
                !url.startsWith("file://") &&
                !url.startsWith("javascript:")) {
            url = "http://" + url;
        }
        return url;
    }

    public void setOnPageFinishedAction(Runnable action) {
        this.pageFinishedAction = action;
    }

    public void setOnPageStartedAction(Runnable action) {
        this.pageStartedAction = action;
    }

    /**
     * Optional callbacks, null until set; each setter replaces the previous runnable.
     */
    private Runnable pageStartedAction;
    private Runnable pageFinishedAction;

    @Override
    protected void onPageStarted2(WebView view, String url, Bitmap favicon) {
        // The inherited handling runs before the registered action, and nothing runs when no
        // action is set.
        super.onPageStarted2(view, url, favicon);
        if (pageStartedAction != null) {
            pageStartedAction.run();
        }
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        if (pageFinishedAction != null) {
            pageFinishedAction.run();
        }
    }

}
