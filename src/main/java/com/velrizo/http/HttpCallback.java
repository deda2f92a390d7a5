/*
 * Base response callback that turns the transport's raw string into a JSONObject and hands it to
 * the subclass on the main thread. Failures are wrapped in an HttpRequestError and are also posted
 * to the main thread. Subclasses implement the two abstract handlers.
 */
package com.velrizo.http;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.velrizo.base.annotation.NoProguard;
import com.velrizo.base.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

@NoProguard
public abstract class HttpCallback {
    public static final String KEY_ARRAY = "array";
    private static final String TAG = "HttpCallback";
    /**
     * The raw response, kept so subclasses can read it after the parsed form is delivered.
     */
    protected String mResponseString;

    public void onSuccess(final String responseString) {
        mResponseString = responseString;
        // Parsing happens on the calling thread before the post. An empty string or invalid JSON
        // gives null, so onSuccess(JSONObject) can receive null.
        final JSONObject response = safelyConvertString2Json(responseString);
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                onSuccess(response);
            }
        });
    }

    @Nullable
    public static JSONObject safelyConvertString2Json(final String responseString) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(responseString)) {
            try {
                String dataString = convertArray2ObjectIfNeeded(responseString);
                result = new JSONObject(dataString);
            } catch (JSONException e) {
                Log.e(TAG, "onSuccess() called, with: " + "responseString = [" + responseString + "," + "and JSONException", e);
            }
        }
        return result;
    }

    private static String convertArray2ObjectIfNeeded(String responseString) {
        if (responseString == null) {
            responseString = "";
        } else if (responseString.startsWith("[")) {//array,no key word in it,so add a key
            // A top-level array has no key, so it is wrapped: [1,2] becomes {"array":[1,2]},
            // readable under KEY_ARRAY.
            responseString = "{\"array\":" + responseString + "}";
        }
        return responseString;
    }

    /**
     * final, so every failure reaches the subclass the same way, as an HttpRequestError on the
     * main thread.
     */
    public final void onFailure(final int code, final String msg) {
        Log.i(TAG, "Request failure with code:" + code + " msg:" + msg);
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                onFailure(new HttpRequestError(code, msg));
            }
        });
    }

    public abstract void onSuccess(JSONObject object);

    public abstract void onFailure(HttpRequestError error);


}
