/*
 * Shares one Gson instance across the app; Gson is thread-safe, so callers on any thread may use
 * it.
 */
package com.velrizo.base.data;

import com.google.gson.Gson;

/**
 * 全应用共用的一个 Gson 实例。
 */
public class GsonHelper {

    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
