/*
 * Pixel conversions that take a Context and pass it to the editevent Utils, plus two image display
 * option sets built once from ImageConfig when the class loads and shared by every caller.
 */
package com.velrizo.base.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.editevent.Utils;

/**
 * 带 Context 的像素换算（换算本身由 {@link Utils} 完成）与常用的图片显示选项。
 */
public class DisplayUtil {

    public static final DisplayImageOptions avatarOptions = ImageConfig.getAvatarOptions();

    public static final DisplayImageOptions defaultDisplayOptions = ImageConfig.getDefaultOptions();

    public static int dip2px(Context context, float dip) {
        return Utils.dpToPx(context, dip);
    }

    public static int sp2px(Context context, float sp) {
        return Utils.spToPx(context, sp);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework status bar dimension by name; if there is no such resource, the
        // id is 0 and so is the height.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
