/*
 * Holds one color choice for the calendar color grid: a color int, a selected flag and an optional
 * click listener. All three are plain fields with getters and setters, bound to
 * ChooseCalendarColorItemView through IViewModelDefault.
 */
package com.velrizo.setting.vm;

import android.view.View;

import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.setting.widget.include.ChooseCalendarColorItemView;

public class ChooseCalendarColorItemViewModel extends IViewModelDefault<ChooseCalendarColorItemView> {
    private int color;
    private boolean selected;
    private View.OnClickListener clickListener;

    /**
     * Leaves the click listener null; setClickListener can attach one after construction.
     */
    public ChooseCalendarColorItemViewModel(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public ChooseCalendarColorItemViewModel(int color, boolean selected, View.OnClickListener clickListener) {
        this.color = color;
        this.selected = selected;
        this.clickListener = clickListener;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
