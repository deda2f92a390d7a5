/*
 * Sends JSON POST requests to the configured API and turns HTTP results into response text or an
 * error code and message. params builds bodies. post queues a request on the shared daemon
 * executor and then runs the hook, the callback and done in that order. execute is the blocking
 * call that post wraps. getAuthToken and getClient are also used by FileUploader, so uploads share
 * the token header and the single lazily built OkHttpClient.
 */
package com.velrizo.http;

import android.content.Context;
import android.text.TextUtils;

import com.velrizo.Configuration;
import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.LibApplicationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The request side of the core: every server request native posts a JSON body to a path under
 * Configuration's API URL on a background executor and ends in the callback's onSuccess(String)
 * or onFailure(code, msg), as HttpCallback documents. Callbacks may be null.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * A cached pool hands each queued request an idle or new thread, so requests do not queue
     * behind each other, and daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "api-request");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Created on first use by getClient and then shared by every request, uploads included.
     */
    private static OkHttpClient sClient;

    /** Failure of a blocking request: code and message as HttpCallback.onFailure receives them. */
    public static class ApiException extends Exception {
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Tasks that end in a callback wait here; tests wait for it to drain. */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /** Builds a body from key/value pairs; Map values become objects, null values are left out. */
    public static JSONObject params(Object... keyValues) {
        JSONObject body = new JSONObject();
        try {
            // Walks the arguments as pairs and ignores an odd trailing key without a value; for
            // example, params("a", 1, "b") yields {"a":1}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                if (value instanceof Map) {
                    value = new JSONObject((Map) value);
                } else if (value instanceof long[]) {
                    JSONArray array = new JSONArray();
                    for (long l : (long[]) value) {
                        array.put(l);
                    }
                    value = array;
                } else if (value instanceof String[]) {
                    JSONArray array = new JSONArray();
                    for (String s : (String[]) value) {
                        array.put(s);
                    }
                    value = array;
                }
                // A key that is not a String fails this cast with an unwrapped ClassCastException,
                // while a JSONException, such as one for a NaN number, becomes an
                // IllegalArgumentException.
                body.put((String) keyValues[i], value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /** Local effect of a successful response, run on the request thread before the callback. */
    public interface ResponseHook {
        void apply(JSONObject response);
    }

    public static void post(final String path, final JSONObject body, final HttpCallback cb) {
        post(path, body, cb, null);
    }

    public static void post(final String path, final JSONObject body, final HttpCallback cb, final ResponseHook hook) {
        post(path, body, cb, hook, null);
    }

    /** {@code done} runs on the request thread after the callback was handed the outcome, whatever it was. */
    public static void post(final String path, final JSONObject body, final HttpCallback cb, final ResponseHook hook,
                            final Runnable done) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Records that onSuccess was entered, so an exception thrown from inside the
                // callback is not also reported as a failure.
                boolean delivered = false;
                try {
                    String response = execute(path, body);
                    if (hook != null) {
                        // The hook sees only responses that parse as a JSON object; a body that
                        // does not parse skips the hook but still reaches onSuccess.
                        JSONObject json = HttpCallback.safelyConvertString2Json(response);
                        if (json != null) {
                            hook.apply(json);
                        }
                    }
                    if (cb != null) {
                        delivered = true;
                        cb.onSuccess(response);
                    }
                } catch (ApiException e) {
                    if (cb != null) {
                        cb.onFailure(e.code, e.getMessage());
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the hook, or from anything else before delivery,
                    // becomes an Unknown failure; one thrown by onSuccess itself is swallowed.
                    if (cb != null && !delivered) {
                        cb.onFailure(HttpRequestError.Unknown, HttpRequestError.UNKNOWN_MESSAGE);
                    }
                } finally {
                    if (done != null) {
                        done.run();
                    }
                }
            }
        });
    }

    /** Blocking form, for natives that answer synchronously. Never call on the main thread. */
    public static String execute(String path, JSONObject body) throws ApiException {
        String base = Configuration.getInstance().getApiUrl();
        // Without a configured base URL no request is attempted, and the caller sees a connection
        // failure.
        if (TextUtils.isEmpty(base)) {
            throw new ApiException(HttpRequestError.ConnectFailed, HttpRequestError.CONNECT_FAILED_MESSAGE);
        }
        // A null body is sent as an empty JSON object.
        Request.Builder builder = new Request.Builder()
                .url(base + path)
                .post(RequestBody.create(JSON, body == null ? "{}" : body.toString()));
        String token = getAuthToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header(AUTHORIZATION_HEADER, "Token " + token);
        }
        Response response = null;
        try {
            response = getClient().newCall(builder.build()).execute();
            // The body is read before the status is checked so that error responses can supply
            // their message.
            String text = response.body() == null ? "" : response.body().string();
            int status = response.code();
            if (status >= 200 && status < 300) {
                return text;
            }
            // 2xx returns the text, 401 and 403 give NotAuthorized, any other 4xx gives
            // BadRequest, and anything else (such as 500 or a 3xx) gives Unknown with the stock
            // message. The first two use the server's error text when it has one.
            String message = errorMessage(text);
            if (status == 401 || status == 403) {
                throw new ApiException(HttpRequestError.NotAuthorized,
                        message == null ? HttpRequestError.NOT_AUTHORIZED_MESSAGE : message);
            }
            if (status >= 400 && status < 500) {
                throw new ApiException(HttpRequestError.BadRequest, message == null ? "BadRequest" : message);
            }
            throw new ApiException(HttpRequestError.Unknown, HttpRequestError.UNKNOWN_MESSAGE);
        } catch (IOException e) {
            throw new ApiException(HttpRequestError.ConnectFailed, HttpRequestError.CONNECT_FAILED_MESSAGE);
        } finally {
            // Closing in finally releases the connection on every path, including the thrown ones.
            if (response != null) {
                response.close();
            }
        }
    }

    private static String errorMessage(String text) {
        JSONObject error = HttpCallback.safelyConvertString2Json(text);
        // Reads an "error" string from a JSON error body; a missing or empty field gives null, so
        // callers fall back to their stock message.
        String message = error == null ? null : error.optString("error", null);
        return TextUtils.isEmpty(message) ? null : message;
    }

    static String getAuthToken() {
        Context context = LibApplicationUtils.getContext();
        // Null before the application context exists, in which case requests go out without the
        // Authorization header.
        return context == null ? null : AccountManager.getAuthToken(context);
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two clients; the timeouts
     * are 10s to connect and 30s per read.
     */
    static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
