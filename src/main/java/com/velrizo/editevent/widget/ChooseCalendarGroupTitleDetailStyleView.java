/*
 * Only overrides getLayoutRes, returning the detail-style title layout; all other behaviour is
 * inherited from SimpleTextView.
 */
package com.velrizo.editevent.widget;

import android.content.Context;

import com.velrizo.R;
import com.velrizo.setting.widget.SimpleTextView;

public class ChooseCalendarGroupTitleDetailStyleView extends SimpleTextView {
    public ChooseCalendarGroupTitleDetailStyleView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_title_choose_channel_group_detail_style;
    }
}
