/*
 * Immutable pair of an error code and a message, where the message also serves as the name of a
 * string resource for localization. Static factories build the invalid-parameter error and a
 * shared unknown error.
 */
package com.velrizo.http;

import android.content.Context;
import android.text.TextUtils;

public class HttpRequestError {

    public static final int ConnectFailed = 1;
    public static final int NotAuthorized = 2;

    public static final int BadRequest = 3;

    public static final int Unknown = 4;

    public static final int InvalidRequestParam = -1;

    public static final String CONNECT_FAILED_MESSAGE = "NetworkError";
    public static final String NOT_AUTHORIZED_MESSAGE = "NotAuthorizedError";
    public static final String UNKNOWN_MESSAGE = "UnknownError";
    public static final String INVALID_REQUEST_PARAM_MESSAGE = "InvalidRequestParam";


    private final int code;
    private final String message;

    public HttpRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getLocalizedMessage(Context context) {
        // The message is looked up as a string resource name. getIdentifier returns 0 when there
        // is none, and then the raw message is returned, so "NetworkError" is translated only if a
        // string of that name exists.
        int msgId = context.getResources().getIdentifier(message, "string", context.getPackageName());
        return msgId == 0 ? message : context.getString(msgId);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "HttpRequestError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    public static String safelyGetLocalizedMessage(Context context, HttpRequestError requestError) {
        // A null error yields a null message rather than throwing.
        return requestError == null ? null : requestError.getLocalizedMessage(context);
    }

    public static HttpRequestError getInvalidRequestParamError() {
        return getInvalidRequestParamError(null);
    }

    public static HttpRequestError getInvalidRequestParamError(String invalidParam) {
        // A null or empty parameter falls back to the generic message; otherwise the parameter
        // itself becomes the message.
        String message = TextUtils.isEmpty(invalidParam) ? INVALID_REQUEST_PARAM_MESSAGE : invalidParam;
        return new HttpRequestError(InvalidRequestParam, message);
    }

    private static HttpRequestError sUnknownError;

    public static HttpRequestError getUnknownRequestParamError() {
        // Created on first use; later calls return the same instance, with code Unknown and
        // UNKNOWN_MESSAGE.
        if (sUnknownError == null) {
            sUnknownError = new HttpRequestError(Unknown, UNKNOWN_MESSAGE);
        }
        return sUnknownError;
    }
}
