// Stand-in for com.zhy.http.okhttp.request.RequestCall (okhttputils, not served by Maven Central):
// one built request, run asynchronously with execute(callback) and stopped with cancel().
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one built request on the shared OkHttp client and posts the callback's result or error to
 * the main thread; a canceled call reports nothing to the callback in this stub, unlike
 * okhttputils, which passes onError an IOException for it.
 */
public class RequestCall {

    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public Call getCall() {
        return call;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        call = utils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                if (callback != null && !c.isCanceled()) {
                    utils.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(c, e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (callback == null || c.isCanceled()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("request failed, response code is: " + response.code());
                        utils.deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(c, e);
                            }
                        });
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response);
                    utils.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (final Exception e) {
                    utils.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(c, e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
