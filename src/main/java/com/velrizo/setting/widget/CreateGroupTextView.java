/*
 * Reuses SimpleTextView's binding with its own layout, which getLayoutRes supplies.
 */
package com.velrizo.setting.widget;

import android.content.Context;

import com.velrizo.R;

public class CreateGroupTextView extends SimpleTextView {

    public CreateGroupTextView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_create_group_text_view;
    }
}
