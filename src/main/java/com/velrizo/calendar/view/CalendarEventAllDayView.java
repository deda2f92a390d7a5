/*
 * Text cell for one all-day instance. setInstance styles it from the instance's undecided-attendee
 * state and alarm flag and shows the title, and a click hands the instance to the controller to
 * open its detail. Both setInstance and setCalendarViewController must be called before the view
 * is shown and clicked.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.models.CalendarInstance;

/**
 * Grid view for a all-day event.
 */
public class CalendarEventAllDayView extends AppCompatTextView implements View.OnClickListener {

    /**
     * 全天事件
     */
    private CalendarInstance instance;

    private CalendarViewController calendarViewController;

    public CalendarEventAllDayView(Context context) {
        super(context);
        setClickable(true);
        setOnClickListener(this);

        // setPadding takes pixels, so the left inset is 15 pixels whatever the screen density.
        setPadding(15, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }


    public CalendarInstance getInstance() {
        return instance;
    }

    public void setInstance(CalendarInstance instance) {
        this.instance = instance;
        ViewUtils.setTextSizeRes(this, R.dimen.font_size_12_sp);

        // Undecided instances get a drawable from the color utils and the regular text color;
        // others get a solid instance color with white text.
        if (instance.isSelfAttendeeUndecided()) {
            setBackgroundDrawable(CalendarColorUtils.getInstanceDrawable(instance));
            setTextColor(ResUtils.getColor(R.color.text_valid));
        } else {
            setBackgroundColor(CalendarColorUtils.getInstanceBackgroundColor(instance));
            setTextColor(ResUtils.getColor(R.color.text_white));
        }

        // With hasAlarm set, the title is struck through and the view dimmed; otherwise the title
        // goes through setTextIfChanged.
        if(instance.hasAlarm) {
            ViewUtils.setStrikethroughText(this, instance.title);
        }else {
            ViewUtils.setTextIfChanged(this, instance.title);
        }

        StyleUtils.setDimmed(this, instance.hasAlarm);
    }

    public void setCalendarViewController(CalendarViewController calendarViewController) {
        this.calendarViewController = calendarViewController;
    }

    @Override
    public void onClick(View v) {
        // The view registers itself as its own click listener in the constructor, so clicks on it
        // arrive with v == this.
        if (v == this) {
            calendarViewController.openInstanceDetail(instance);
        }
    }
}
