package com.velrizo.base.utils;

import android.content.Context;

/**
 * 数据层（账户、日历、模型）取得应用 Context 的入口，与 {@link ApplicationUtils#getAppContext()} 相同。
 */
public class LibApplicationUtils {

    public static Context getContext() {
        return ApplicationUtils.getAppContext();
    }
}
