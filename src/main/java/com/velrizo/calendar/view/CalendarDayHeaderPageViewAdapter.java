/*
 * Builds seven list cells for one week, one per day counting from the page view's start date. Each
 * cell is inflated from a layout with a weekday label, a day number and an image of dots. Each
 * getView colors the texts by weekend, by the controller's focus date and by today. It then counts
 * that day's instances, caps the count at a configured maximum and draws that many centered dots
 * into a fresh bitmap. The page view serves only as the source of the start date, and the
 * controller must be set before the first getView.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import java.util.List;

public class CalendarDayHeaderPageViewAdapter extends BaseAdapter {

    private Context context;
    private CalendarDayHeaderPageView pageView;
    /**
     * Scratch values overwritten by every getView call; they carry nothing between cells.
     */
    private int instanceCount;
    private int maxInstanceCount;
    private final String TAGCPVA = "CalendarDayHeaderPageViewAdapter";

    private CalendarViewController calendarViewController;

    /**
     * Cached on each inflated cell through setTag, so the three findViewById lookups run once per
     * cell rather than on every getView.
     */
    private class ViewHolder {
        TextView dateView;
        TextView weekdayView;
        ImageView scheduleImageView;
    }

    public CalendarDayHeaderPageViewAdapter(Context context, CalendarDayHeaderPageView pageView) {
        this.context = context;
        this.pageView = pageView;
    }

    public void setCalendarViewController(CalendarViewController calendarViewController) {
        this.calendarViewController = calendarViewController;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        ZXDate date = pageView.getStartDate();
        // Position i maps to the start date plus i days; for example, position 3 is three days
        // after the start.
        date = date.addDays(position);
        return date;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's XML layout params are dropped; the lines
            // below set full width and the header-height dimension explicitly on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar_day_header, null);

            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
            holder.weekdayView = (TextView) convertView.findViewById(R.id.text_weekday);
            holder.scheduleImageView = (ImageView) convertView.findViewById(R.id.image_schedule_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ZXDate date = (ZXDate) getItem(position);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_height));
        convertView.setLayoutParams(new AbsListView.LayoutParams(params));
        holder.weekdayView.setText(date.getWeekDayShortName());
        holder.dateView.setText(date.getDay() + "");

        // dim weekends
        int week = date.getWeekDay();
        boolean isWeekend = false;
        if (week == 1 || week == 7) {
            isWeekend = true;
            // Alpha 128 of 255 draws weekend texts in white at about half opacity.
            holder.dateView.setTextColor(Color.argb(128, 255, 255, 255));
            holder.weekdayView.setTextColor(Color.argb(128, 255, 255, 255));
        }
        // Current date, compared by year, month and day to mark today.
        ZXDate nowd = new ZXDate();
        for (int i = 1; i <= 7; i++) {
            // highlight selected date
            if (calendarViewController.getFocusDate().isSameDay(date)) {
                holder.dateView.setTextColor(Color.parseColor("#4285f4"));
                holder.dateView.setBackgroundResource(R.drawable.calendar_day_view_header_selected_date_radius_corner);
            } else if (date.getYear() == nowd.getYear() &&
                    date.getMonth() == nowd.getMonth() &&
                    date.getDay() == nowd.getDay()) {
                holder.dateView.setBackgroundResource(R.drawable.calendar_day_view_header_today_radius_corner);
                holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_day_header_date));
            } else if (!isWeekend) {
                holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_day_header_date));
                holder.dateView.setBackgroundColor(context.getResources().getColor(R.color.event_type_blue));
            } else {
                holder.dateView.setTextColor(Color.argb(128, 255, 255, 255));
                holder.weekdayView.setTextColor(Color.argb(128, 255, 255, 255));
                holder.dateView.setBackgroundColor(context.getResources().getColor(R.color.event_type_blue));
            }
        }
        // show number of instances
        List<CalendarInstance> instances = this.calendarViewController.getInstancesOn(date);
        // A null list counts as zero instances.
        if (instances == null) {
            instanceCount = 0;
        } else {
            instanceCount = instances.size();
        }

        maxInstanceCount = context.getResources().getInteger(R.integer.calendar_day_header_max_schedule_image_number_per_day);
        // Caps the dot count; for example, 5 instances with a maximum of 3 gives 3 dots.
        instanceCount = instanceCount > maxInstanceCount ? maxInstanceCount : instanceCount;

        int bitmapWidth = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_canvas_bitmap_width);
        int bitmapHeight = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_canvas_bitmap_height);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888); // 背景图片
        // Drawing happens on a mutable copy of the blank bitmap, and a new one is made on every
        // call.
        Bitmap icon = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(icon);
        float radius = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_dot_radius);
        float dotInterval = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_dot_interval);

        float xPosition;
        // Centers the dots on bitmapWidth / 2, with a step of one diameter plus the interval. With
        // width 60, radius 3 and interval 4, the step is 10: three dots start at 30 - 1 * 10 = 20
        // (20, 30, 40), and two dots at 30 - 0.5 * 10 = 25 (25, 35). With no instances the start
        // is computed but nothing is drawn.
        if (instanceCount % 2 == 1) {
            xPosition = bitmapWidth / 2 - instanceCount / 2 * (radius * 2 + dotInterval);
        } else {
            xPosition = bitmapWidth / 2 - (instanceCount / 2 - 0.5f) * (radius * 2 + dotInterval);
        }
        // All dots sit on one row, a quarter of the bitmap height down.
        float yPosition = bitmapHeight / 4.0f;
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        // White at alpha 178 of 255, about 70 percent opacity.
        paint.setARGB(178,255,255,255);
        paint.setAntiAlias(true);

        for (int i=0; i < instanceCount; i++) {
            canvas.drawCircle(xPosition, yPosition, radius, paint);
            xPosition += radius * 2 + dotInterval;
        }

        holder.scheduleImageView.setImageBitmap(icon);
        return convertView;
    }
}
