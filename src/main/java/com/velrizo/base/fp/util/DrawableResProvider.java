/*
 * Supplies the drawable for a stored resource id through the Provider interface. Both provide and
 * getDrawable ask ResUtils again on each call, and nothing is cached here.
 */
package com.velrizo.base.fp.util;

import android.graphics.drawable.Drawable;

import com.velrizo.base.fp.Provider;
import com.velrizo.base.utils.ResUtils;

public class DrawableResProvider implements Provider {

    private int resId;

    @Override
    public Object provide() {
        return getDrawable();
    }

    public DrawableResProvider(int resId) {
        this.resId = resId;
    }

    public Drawable getDrawable() {
        return ResUtils.getDrawable(resId);
    }

    public static DrawableResProvider of(int resId) {
        return new DrawableResProvider(resId);
    }
}
