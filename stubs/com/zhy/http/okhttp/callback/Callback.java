// Stand-in for com.zhy.http.okhttp.callback.Callback (okhttputils, not served by Maven Central):
// turns a response into T on the network thread; onError/onResponse then run on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the network thread; may report progress through OkHttpUtils.getInstance().deliver. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
