/*
 * Maps the stored background index to a drawable resource id by name.
 */
package com.velrizo.setting;

import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.ResUtils;

/**
 * 设置相关的工具方法
 */

public class SettingsUtils {
    public static final String TAG = "xs[SettingsUtils]";

    /**
     * 获取背景资源的id
     * @return 背景资源id
     */
    public static int getBackgroundResId() {
        int num = AccountManager.getBackground(ZXApplication.getAppContext());
        // The index is zero-based: 0 gives bg01, and 2 gives bg03.
        String imgName = "bg0" + (num + 1);
        return ResUtils.getDrawableIdByName(imgName);
    }
}
