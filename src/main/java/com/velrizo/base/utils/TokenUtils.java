/*
 * Tokens come from one atomic counter, so concurrent callers get distinct values starting at 1;
 * Uris are the app prefix plus the encoded path.
 */
package com.velrizo.base.utils;

import android.net.Uri;

import com.velrizo.ZXConstants;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 令牌：进程内唯一的递增整数，以及由令牌路径构造的 Uri（使 Intent 彼此可区分）。
 */
public class TokenUtils {

    private static final AtomicInteger lastToken = new AtomicInteger();

    public static int nextToken() {
        return lastToken.incrementAndGet();
    }

    public static Uri buildPathUri(String path) {
        // Slashes are left unencoded, so the path keeps its segments.
        return Uri.parse(ZXConstants.APP_URI_PREFIX + Uri.encode(path, "/"));
    }
}
