// Stand-in for com.youzan.sdk.YouzanSDK (Youzan mall SDK, not served by Maven Central; a hosted
// service). Plain stand-in: the mall service is not there, so registering a user always reports
// failure (on the main thread); logout forgets the last user.
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

public class YouzanSDK {

    private static YouzanUser lastUser;

    public static void asyncRegisterUser(YouzanUser user, final OnRegister callback) {
        lastUser = user;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(new QueryError(-1, "Youzan service unavailable"));
            }
        });
    }

    public static void userLogout(Context context) {
        lastUser = null;
    }
}
