/*
 * Supplies a drawable resource through Provider and can tint it. With no tint color, each call
 * loads the resource anew. With a tint color, the tinted result is built once and reused until the
 * resource id or the color changes.
 */
package com.velrizo.base.image;

import android.graphics.drawable.Drawable;

import com.velrizo.base.fp.Provider;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.ObjectsCompat;
import com.velrizo.base.utils.ResUtils;

/**
 * 可着色的Drawable资源，着色后的drawable会被缓存，资源或颜色改变时缓存失效。
 */
public class TintDrawableResVM implements Provider {

    private int resId;
    private Integer tintColor;
    private Drawable cachedDrawable;

    @Override
    public Object provide() {
        return getDrawable();
    }

    public TintDrawableResVM(int resId, Integer tintColor) {
        this.resId = resId;
        this.tintColor = tintColor;
    }

    /**
     * 取得被tint后的drawable对象（一般来说缓存）
     * @return  tinted drawable
     */
    public Drawable getTintedDrawable() {
        Drawable drawable;
        // Nothing is cached without a tint, so each call returns a freshly loaded drawable.
        if (tintColor == null) {
            drawable = ResUtils.getDrawable(resId);
        } else {
            if (cachedDrawable == null) {
                cachedDrawable = ImageUtils.tintDrawable(ResUtils.getDrawable(resId), tintColor);
            }
            drawable = cachedDrawable;
        }
        return drawable;
    }

    /**
     * getter
     */
    public int getResId() {
        return resId;
    }

    /**
     * getter
     */
    public Integer getTintColor() {
        return tintColor;
    }

    /**
     * setter
     */
    public void setResId(int resId) {
        this.resId = resId;
        // The cache is dropped on every call, even when the id is unchanged.
        cachedDrawable = null;
    }

    /**
     * setter
     */
    public void setTintColor(Integer tintColor) {
        // Colors are compared by value, so setting an equal color keeps the cached drawable.
        // Moving to null drops the cache, and from then on getTintedDrawable stops using it.
        if (!ObjectsCompat.isEqual(tintColor, this.tintColor)) {
            this.tintColor = tintColor;
            cachedDrawable = null;
        }
    }

    public Drawable getDrawable() {
        return getTintedDrawable();
    }

    public static class Factory {
        public static TintDrawableResVM create(int resId) {
            // The result is untinted, so getDrawable reloads the resource on each call.
            return new TintDrawableResVM(resId, null);
        }
    }
}
