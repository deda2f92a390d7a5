/*
 * Holds the icon resource, title and click listener for one RouteItemView row. All three are set
 * in the constructor and can be replaced later through setters; clearClickListener drops the
 * listener by setting it to null.
 */
package com.velrizo.message.vm;

import android.view.View;

import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.message.widget.RouteItemView;

public class RouteItemViewModel extends IViewModelDefault<RouteItemView> {
    private int iconRes;
    /**
     * A CharSequence, so styled text can be kept as well as plain strings.
     */
    private CharSequence title;
    private View.OnClickListener clickListener;

    public RouteItemViewModel(int iconRes, CharSequence title, View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.title = title;
        this.clickListener = clickListener;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Equivalent to setClickListener(null).
     */
    public void clearClickListener() {
        this.clickListener = null;
    }
}
