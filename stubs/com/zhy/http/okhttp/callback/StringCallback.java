// Stand-in for com.zhy.http.okhttp.callback.StringCallback (okhttputils, not served by Maven
// Central): hands on the response body as a string.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
