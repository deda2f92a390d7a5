/*
 * Callback that parses the raw response with Gson into the class given at construction and
 * delivers it through onSuccess2 on the main thread. The inherited JSONObject path is turned into
 * an empty final method.
 */
package com.velrizo.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velrizo.base.annotation.NoProguard;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.base.model.ObjectCallback;
import com.velrizo.base.utils.ThreadUtils;

import org.json.JSONObject;

@NoProguard
public abstract class HttpObjectCallback<T> extends HttpCallback implements ObjectCallback<T> {
    private Class<T> mClazz;

    public HttpObjectCallback(Class<T> clazz) {
        this.mClazz = clazz;
    }

    @Deprecated
    @Override
    public final void onSuccess(JSONObject object) {

    }

    @Override
    public void onSuccess(final String responseString) {

        T t = null;
        // An empty response or a JsonSyntaxException leaves t null, so onSuccess2 receives null.
        if (!TextUtils.isEmpty(responseString)) {
            try {
                t = getGson().fromJson(responseString, mClazz);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        final T finalResp = t;
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                onSuccess2(finalResp);
            }
        });

    }

    /**
     * Subclasses can override this to parse with a differently configured Gson.
     */
    protected Gson getGson() {
        return GsonHelper.getGson();
    }
}
