/*
 * Holds the display state of one choice row (title, subtitle, icon resource, click listener and a
 * selected flag) in plain mutable fields, read and written through getters and setters. Each
 * shorter constructor delegates to the five-argument one, filling in -1 for the icon, null for the
 * listener and false for selected. The IViewModel methods do nothing here: getUi always returns
 * null, and bindUi and release are empty, so no UI is ever attached through this object.
 */
package com.velrizo.detail.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

public class BottomChoiceItemViewModel implements IViewModel {
    private String title;
    private String subtitle;
    /**
     * Holds -1 when the object was built by a constructor without an icon argument.
     */
    private int iconRes;
    /**
     * May be null; neither the constructors nor the setter check it.
     */
    private View.OnClickListener clickListener;
    private boolean selected;

    public BottomChoiceItemViewModel(String title, String subtitle) {
        this(title, subtitle, -1, null, false);
    }

    public BottomChoiceItemViewModel(String title, String subtitle, View.OnClickListener clickListener) {
        this(title, subtitle, -1, clickListener, false);
    }

    public BottomChoiceItemViewModel(String title, String subtitle, int iconRes) {
        this(title, subtitle, iconRes, null, false);
    }

    public BottomChoiceItemViewModel(String title, String subtitle, int iconRes, View.OnClickListener clickListener) {
        this(title, subtitle, iconRes, clickListener, false);
    }

    /**
     * Stores every value exactly as given, with no validation.
     */
    public BottomChoiceItemViewModel(String title, String subtitle, int iconRes, View.OnClickListener clickListener, boolean selected) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.clickListener = clickListener;
        this.selected = selected;
    }

    @Override
    public IUI getUi() {
        return null;
    }

    @Override
    public void bindUi(IUI ui) {

    }

    @Override
    public void release() {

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

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
