/*
 * Holds one text string and an optional click listener for a SimpleTextView row.
 * VisibleCalendarListViewModel uses it for its section headers.
 */
package com.velrizo.setting.vm;

import android.support.annotation.Nullable;
import android.view.View;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.setting.widget.SimpleTextView;

public class SimpleTextViewModel extends IViewModelNoRefDefault<SimpleTextView> {

    private String text;

    private View.OnClickListener clickListener;

    /**
     * This constructor leaves clickListener null.
     */
    public SimpleTextViewModel(String text) {
        this.text = text;
    }

    /**
     * clickListener may be null, which leaves the row without a click handler.
     */
    public SimpleTextViewModel(String text, @Nullable View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
