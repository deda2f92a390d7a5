/*
 * Supplies one header cell per weekday for the month grid, taking the count, labels and workday
 * flags from the WeekdayHelper singleton. Workdays use the normal text colour and other days gray,
 * and only the last cell hides its right border.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.model.WeekdayHelper;

public class CalendarMonthHeaderViewAdapter extends BaseAdapter {
  private WeekdayHelper weekdayHelper;

  private Context context;
  private CalendarViewController calendarController;

  public CalendarMonthHeaderViewAdapter(Context context) {
    weekdayHelper = WeekdayHelper.getInstance();
    this.context = context;
  }

  public void setCalendarViewController(CalendarViewController calendarViewController) {
    this.calendarController = calendarViewController;
  }
  @Override
  public int getCount() {
    return weekdayHelper.getWeekDayCount();
  }

  @Override
  public Object getItem(int position) {
    // Items are just their positions; cell content is looked up from weekdayHelper in getView.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView textView;
    // A new cell stores its TextView as its tag so recycled cells skip the lookup.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar_month_header, parent, false);
      textView = (TextView) convertView.findViewById(R.id.text_weekday);
      convertView.setTag(textView);
    }  else {
      textView = (TextView) convertView.getTag();
    }

    textView.setText(weekdayHelper.getWeekDay(position));
    if (weekdayHelper.isWorkday(position)) {
      textView.setTextColor(ResUtils.getColor(R.color.text_valid));
    } else {
      textView.setTextColor(ResUtils.getColor(R.color.text_gray));
    }

    // last item, hide the right border
    if (position == this.getCount() - 1) {
      convertView.findViewById(R.id.border_right).setVisibility(View.INVISIBLE);
    } else {
      // Restored explicitly because a recycled view may come from the last position with its
      // border hidden.
      convertView.findViewById(R.id.border_right).setVisibility(View.VISIBLE);
    }
    return convertView;
  }
}
