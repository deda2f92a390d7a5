/*
 * Holds the data for one entry of a bottom choices panel: a title, a subtitle, an optional
 * drawable resource, a click listener and a selected flag. The four shorter constructors all
 * delegate to the full one, filling iconRes with -1, listener with null and selected with false
 * where the caller gives no value. Every field can still be changed afterwards through its setter.
 */
package com.velrizo.detail.vm.act;

import android.support.annotation.DrawableRes;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

/**
 * desc:底部选项面板单项
 */

public class BottomChoicesPanel1ItemViewModel implements IViewModel {
    private String title;
    private String subtitle;
    @DrawableRes
    private int iconRes;
    private View.OnClickListener listener;
    private boolean selected;

    /**
     * Full constructor that the other four route through, so any new field must be assigned here
     * to reach every instance.
     */
    public BottomChoicesPanel1ItemViewModel(String title, String subtitle, @DrawableRes int iconRes, View.OnClickListener listener, boolean selected){
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.listener = listener;
        this.selected = selected;
    }

    public BottomChoicesPanel1ItemViewModel(String title, String subtitle){
        // Passes -1 as iconRes and null as listener, so code reading getIconRes or getListener on
        // such an item must cope with those values.
        this(title, subtitle, -1, null, false);
    }

    public BottomChoicesPanel1ItemViewModel(String title, String subtitle, View.OnClickListener listener){
        this(title, subtitle, -1, listener, false);
    }

    public BottomChoicesPanel1ItemViewModel(String title, String subtitle, @DrawableRes int iconRes){
        this(title, subtitle, iconRes, null, false);
    }

    public BottomChoicesPanel1ItemViewModel(String title, String subtitle, @DrawableRes int iconRes, View.OnClickListener listener){
        this(title, subtitle, iconRes, listener, false);
    }

    @Override
    public IUI getUi() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public void bindUi(IUI ui) {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only updates the flag and notifies no view, so whoever changes it must rebind or redraw the
     * item for the change to show.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
