/*
 * View model of one filter button, holding its icon resource, label and click listener from
 * construction. It remembers the last UI bound to it.
 */
package com.velrizo.moment.vm.secondary;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

/**
 * <pre>
 *     desc   : 筛选按钮的ViewModel：背景图标、文字和点击事件
 * </pre>
 */
public class HotActFilterBtnViewModel implements IViewModel {

    private int iconResId;
    private String text;
    private View.OnClickListener clickListener;
    private IUI ui;

    public HotActFilterBtnViewModel(int iconResId, String text, View.OnClickListener clickListener) {
        this.iconResId = iconResId;
        this.text = text;
        this.clickListener = clickListener;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * The stored String is handed out as a CharSequence.
     */
    public CharSequence getText() {
        return text;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void release() {
    }

    @Override
    public IUI getUi() {
        return ui;
    }

    @Override
    public void bindUi(IUI ui) {
        // Each bind replaces the previous UI; getUi returns the latest one.
        this.ui = ui;
    }
}
