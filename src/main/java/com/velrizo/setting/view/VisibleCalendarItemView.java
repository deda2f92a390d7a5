/*
 * A selectable calendar row, built as a vertical LinearLayout around an inflated layout with a
 * colour mark, a title, a divider and a pair of icons showing whether it is checked. Tapping the
 * row flips the state and then notifies the optional listener. The listener gets no arguments, so
 * it must read isChecked itself. Each row starts out in the checked state.
 */
package com.velrizo.setting.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;

/**
 * 类描述：自定义控件实现的一个可选日历项控件
 */
public class VisibleCalendarItemView extends LinearLayout {
    ImageView colorMark;//颜色标记view
    ImageView checkedIcon;//选择状态选中样式
    ImageView uncheckedIcon;//选择状态未选中样式
    TextView titleView;//标题
    View dividerView;//底部分隔线
    private long itemId;
    int checkedState;//选择状态，1为选中，0为未选中
    OnCheckedChangeListener checkedChangeListener;

    public VisibleCalendarItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.widget_visible_calendar_set_item_layout, this, true);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);

        initViews();
        // The handler toggles first and fires the listener afterwards, so the listener sees the
        // new state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedState == 1) {
                    setUnchecked();
                } else {
                    setChecked();
                }

                if (null != checkedChangeListener) {
                    checkedChangeListener.onCheckedChanged();
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    private void initViews() {
        colorMark = (ImageView) findViewById(R.id.item_color_mark);
        checkedIcon = (ImageView) findViewById(R.id.item_checked_icon);
        uncheckedIcon = (ImageView) findViewById(R.id.item_unchecked_icon);
        titleView = (TextView) findViewById(R.id.item_title);
        dividerView = findViewById(R.id.item_divider);

        // New rows count as checked, so the first tap unchecks them.
        checkedState = 1;
    }

    public void setColorMark(int color) {
        colorMark.setImageDrawable(new ColorDrawable(color));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * The icons use INVISIBLE rather than GONE, so they keep their space and the row does not
     * shift when toggled.
     */
    public void setChecked() {
        checkedIcon.setVisibility(VISIBLE);
        uncheckedIcon.setVisibility(INVISIBLE);
        checkedState = 1;
    }

    public void setUnchecked() {
        checkedIcon.setVisibility(INVISIBLE);
        uncheckedIcon.setVisibility(VISIBLE);
        checkedState = 0;
    }

    public void setDivider(final boolean shown) {
        if (shown) {
            dividerView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space, so hiding it does not change the row height.
            dividerView.setVisibility(INVISIBLE);
        }
    }

    public void setItemId(long id) {
        this.itemId = id;
    }

    public Long getItemId() {
        return itemId;
    }

    /**
     * Returns the raw state, 1 for checked and 0 for unchecked, rather than a boolean.
     */
    public int isChecked() {
        return checkedState;
    }

    /**
     * 选择改变监听器
     */
    public interface OnCheckedChangeListener {
        public void onCheckedChanged();
    }
}
