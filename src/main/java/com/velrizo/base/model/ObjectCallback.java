/*
 * Callback for an async request: onSuccess2 gets the typed result, onFailure the HttpRequestError.
 */
package com.velrizo.base.model;

import com.velrizo.http.HttpRequestError;

public interface ObjectCallback<T> {
    void onSuccess2(T result);
    void onFailure(HttpRequestError error);
}
