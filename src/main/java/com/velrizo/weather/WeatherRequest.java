/*
 * Sends weather and PM2.5 requests for a location to the server through ApiClient, handing results
 * to the caller's HttpCallback. Both public methods check city and district first; if either is
 * empty, no request is sent and onFailure runs at once on the caller's thread with error code 3
 * and an empty message.
 */
package com.velrizo.weather;

import android.text.TextUtils;

import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

public class WeatherRequest {

    public static void fetchWeather(double latitude, double longitude, String city, String district, HttpCallback callback) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            HttpRequestError error = new HttpRequestError(3, "");
            callback.onFailure(error);
        } else {
            nativeGetWeather(latitude, longitude, city, district, callback);
        }
    }

    /**
     * Posts all four location values as named parameters; the PM2.5 variant differs only in its
     * /weather/pm25 path.
     */
    private static void nativeGetWeather(double latitude, double longitude, String city, String district, HttpCallback callback) {
        ApiClient.post("/weather", ApiClient.params("latitude", latitude, "longitude", longitude, "city", city, "district", district), callback);
    }

    public static void fetchPm25(double latitude, double longitude, String city, String district, HttpCallback callback) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
            HttpRequestError error = new HttpRequestError(3, "");
            callback.onFailure(error);
        } else {
            nativeGetPM25(latitude, longitude, city, district, callback);
        }
    }

    private static void nativeGetPM25(double latitude, double longitude, String city, String district, HttpCallback callback) {
        ApiClient.post("/weather/pm25", ApiClient.params("latitude", latitude, "longitude", longitude, "city", city, "district", district), callback);
    }
}
