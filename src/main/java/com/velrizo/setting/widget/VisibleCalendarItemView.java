/*
 * Builds one row of the calendar list by inflating its layout into itself. The row shows a color
 * mark, a title, a checked and an unchecked icon, and a bottom divider. A click flips checkedState
 * between 1 and 0, swaps the icons and then notifies the registered listener. Setting the state
 * through showChecked or showUnchecked updates the icons but notifies no one. The item id is only
 * stored and handed back for the caller's use.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.ViewUtils;

public class VisibleCalendarItemView extends LinearLayout {
    OnCheckedChangeListener checkedChangeListener;
    View markView;
    View dividerView;
    View checkedIcon;
    View uncheckedIcon;
    TextView titleView;
    int checkedState; // 1 = checked, 0 = unchecked
    private long itemId;

    public VisibleCalendarItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_visible_calendar_manager_item, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        findViews();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than 1 counts as unchecked here, so a click always leaves the
                // row in state 1 or 0.
                if (checkedState == 1) {
                    showUnchecked();
                } else {
                    showChecked();
                }

                // The listener fires after the state and icons have changed, so it reads the new
                // value. With no listener set, the click still toggles the row.
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged();
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    private void findViews() {
        markView = findViewById(R.id.mark);
        checkedIcon = (ImageView) findViewById(R.id.selected_bt);
        uncheckedIcon = (ImageView) findViewById(R.id.unselected_bt);
        titleView = (TextView) findViewById(R.id.name);
        dividerView = findViewById(R.id.divider);
        // A new row starts checked until showChecked or showUnchecked is called.
        checkedState = 1;
    }

    public void setMarkColor(int color) {
        markView.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(color));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void showChecked() {
        // INVISIBLE rather than GONE keeps the hidden icon's space in the layout.
        checkedIcon.setVisibility(VISIBLE);
        uncheckedIcon.setVisibility(INVISIBLE);
        checkedState = 1;
    }

    public void showUnchecked() {
        checkedIcon.setVisibility(INVISIBLE);
        uncheckedIcon.setVisibility(VISIBLE);
        checkedState = 0;
    }

    public void setDivider(boolean visible) {
        if (visible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(INVISIBLE);
        }
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * Boxes the primitive field into a Long on each call, so comparing two results with == can be
     * false even for the same id.
     */
    public Long getItemId() {
        return itemId;
    }

    public int getCheckedState() {
        return this.checkedState;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged();
    }
}
