/*
 * Custom view contract: it creates an instance under a parent and exposes the underlying Android
 * view, on top of view-model binding.
 */
package com.velrizo.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IView<K extends IViewModel> extends IUI<K> {
    /**
     * 创建View实现类实例
     */
    public IView createView(Context context, ViewGroup parentView);

    /**
     * 获取底层Android实现的View
     */
    public View getAndroidView();
}
