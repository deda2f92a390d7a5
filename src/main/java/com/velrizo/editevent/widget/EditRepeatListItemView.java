/*
 * Repeat option row that keeps SimpleTextView's behaviour and only supplies its own layout,
 * item_set_repeat.
 */
package com.velrizo.editevent.widget;

import android.content.Context;

import com.velrizo.R;
import com.velrizo.setting.widget.SimpleTextView;

public class EditRepeatListItemView extends SimpleTextView {
    public EditRepeatListItemView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_set_repeat;
    }
}
