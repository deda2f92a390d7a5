/*
 * Holds what a web page screen needs to load a page, and keeps a reference to the activity bound
 * to it between bindUi and release.
 */
package com.velrizo.base.widget.webview;

import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.WebViewActivity;

import java.util.List;

/**
 * What a WebViewActivity shows: the page title and url, the auth token sent with the page request
 * and, optionally, a proxy and listeners of loaded pages.
 */
public class WebViewActivityViewModel implements IViewModel<WebViewActivity> {
    private final String title;
    private final String url;
    /**
     * Unlike title and url, the token is not fixed at construction; it stays null until
     * setAuthToken is called.
     */
    private String authToken;
    private ProxyConfig proxyConfig;
    private List<ProxyWebView.OnResponseListener> responseListeners;
    /**
     * Set through bindUi and cleared by release, so getUi returns null after release and before
     * the first bind.
     */
    private WebViewActivity activity;

    public WebViewActivityViewModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public List<ProxyWebView.OnResponseListener> getResponseListeners() {
        return responseListeners;
    }

    public void setActivity(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void release() {
        activity = null;
    }

    @Override
    public WebViewActivity getUi() {
        return activity;
    }

    @Override
    public void bindUi(WebViewActivity ui) {
        setActivity(ui);
    }

    /**
     * Plain holder of a proxy host name and port, with public fields and no checks on them.
     */
    public static class ProxyConfig {
        public String host;
        public int port;
    }
}
