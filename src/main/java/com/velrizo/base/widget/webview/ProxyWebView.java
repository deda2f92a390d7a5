/*
 * Installs its own WebViewClient in every constructor, so page start, page finish and resource
 * requests all pass through this class. Page starts go to the onPageStarted2 hook. Page finishes
 * go to onPageLoaded, which by default passes the URL to each registered OnResponseListener. Once
 * setProxy has built an OkHttp client, each GET request is fetched synchronously through it and
 * returned as the WebView's response. Otherwise, or when the fetch throws, null leaves the request
 * to the WebView's own loading.
 */
package com.velrizo.base.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WebView that reports page starts and loads to subclasses, and, once a proxy is set, fetches its
 * GET requests through that proxy.
 */
public class ProxyWebView extends WebView {

    /**
     * Called with the URL each time a page finishes loading, via onPageLoaded.
     */
    public interface OnResponseListener {
        void onResponse(String url);
    }

    /**
     * Null until setProxy is called; while it is null, no request is intercepted.
     */
    private OkHttpClient proxyClient;
    private List<OnResponseListener> responseListeners;

    public ProxyWebView(Context context) {
        super(context);
        init();
    }

    public ProxyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProxyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument WebView constructor exists from API 21 (Lollipop); the annotation only
     * tells lint so.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProxyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ProxyWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    private void init() {
        // If a user of this view calls setWebViewClient later, that client replaces this one, and
        // the hooks and proxying stop.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageStarted2(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null leaves the request to the WebView; only GET requests are proxied.
                if (proxyClient == null || !"GET".equalsIgnoreCase(request.getMethod())) {
                    return null;
                }
                // shouldInterceptRequest is called on a background thread, so the blocking execute
                // inside does not run on the UI thread.
                return fetchThroughProxy(request.getUrl().toString(), request.getRequestHeaders());
            }
        });
    }

    private WebResourceResponse fetchThroughProxy(String url, Map<String, String> headers) {
        try {
            // Carries the WebView's headers (e.g. the auth token) and its cookies for the URL.
            Request.Builder builder = new Request.Builder().url(url).headers(Headers.of(headers));
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                builder.header("Cookie", cookie);
            }
            Response response = proxyClient.newCall(builder.build()).execute();
            // The media type becomes the MIME type and any charset parameter the encoding:
            // "text/html; charset=ISO-8859-1" gives text/html and ISO-8859-1. With no Content-Type
            // header, text/html and utf-8 are used.
            String contentType = response.header("Content-Type", "text/html");
            String mimeType = contentType.split(";")[0].trim();
            String encoding = contentType.contains("charset=") ? contentType.substring(contentType.indexOf("charset=") + 8).trim() : "utf-8";
            // The body is passed as a stream for the WebView to read, not read here.
            return new WebResourceResponse(mimeType, encoding, response.body().byteStream());
        } catch (Exception e) {
            // Falls back to the WebView's own loading.
            return null;
        }
    }

    public void setProxy(String host, int port) {
        // Each call builds a new client, which replaces any earlier proxy for later requests.
        proxyClient = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)))
                .build();
    }

    public void setOnResponseListeners(List<OnResponseListener> listeners) {
        // The list is stored as given, not copied, so later changes to it change who is notified.
        responseListeners = listeners;
    }

    /**
     * Empty hook for subclasses, called after the base client's onPageStarted.
     */
    protected void onPageStarted2(WebView view, String url, Bitmap favicon) {
    }

    /**
     * A subclass that overrides this must call super, or the listeners are no longer notified.
     */
    protected void onPageLoaded(WebView view, String url) {
        if (responseListeners != null) {
            for (OnResponseListener listener : responseListeners) {
                listener.onResponse(url);
            }
        }
    }
}
