/*
 * Lists one day's calendar instances as rows in a dropdown. loadEvents asks the controller for the
 * instances on a date and sorts them, and the BaseAdapter methods then expose that sorted list to
 * the host list view. getView inflates or reuses a row and fills its type icon, color bar,
 * organizer avatar, time labels, title and organizer line from the instance at that position.
 * Until loadEvents has run, getCount reports zero, so no rows are requested.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.EventTypeUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

/**
 * 日历月下拉事件适配器
 */
@Deprecated
public class CalendarMonthDropdownEventAdapter extends BaseAdapter {

    private Context context;
    private CalendarViewController controller;

    public CalendarMonthDropdownEventAdapter(Context context, CalendarViewController controller) {
        super();
        this.context = context;
        this.controller = controller;
    }

    /**
     * Null until loadEvents first runs; getCount treats null as an empty list.
     */
    private List<CalendarInstance> events;

    /**
     * 加载当天事件
     */
    public void loadEvents(ZXDate date) {
        // Collections.sort reorders the returned list itself, using CalendarInstance's natural
        // ordering, so rows appear in that order; a null or unmodifiable list would make the sort
        // throw.
        events = controller.getInstancesOn(date);
        Collections.sort(events);
    }

    @Override
    public int getCount() {
        return (events == null ? 0 : events.size());
    }

    @Override
    public Object getItem(int position) {
        // No null check here, because callers only ask for positions below getCount, which is zero
        // while events is null.
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when a reload shifts an instance to another
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it; the holder caches the child lookups on the view's tag so
        // recycled rows skip findViewById.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_calendar_month_dropdown_event_item, parent, false);
            holder = new ViewHolder();
            holder.startTimeView    = (TextView) convertView.findViewById(R.id.startTimeView);
            holder.endTimeView      = (TextView) convertView.findViewById(R.id.endTimeView);
            holder.titleView        = (TextView) convertView.findViewById(R.id.titleView);
            holder.locationIcon     = (ImageView)convertView.findViewById(R.id.locationIcon);
            holder.locationView     = (TextView) convertView.findViewById(R.id.locationView);
            holder.avatarView		 = (CircleImageView) convertView.findViewById(R.id.calendar_month_drop_down_event_item_sponsor_avatar);
            holder.colorBar         = convertView.findViewById(R.id.colorBar);
            holder.typeIcon         = (ImageView) convertView.findViewById(R.id.typeIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //显示数据
        CalendarInstance event = (CalendarInstance) getItem(position);

        // The value from getInstanceColorIndex is passed straight to setBackgroundColor, so it is
        // used as an ARGB color.
        holder.typeIcon.setImageDrawable(EventTypeUtils.getInstanceDrawable(event));
        holder.colorBar.setBackgroundColor(EventTypeUtils.getInstanceColorIndex(event));

        //显示头像
        if(event.isOwnEvent) {
            holder.avatarView.setVisibility(View.GONE);
        } else {
            holder.avatarView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(event.organizerAvatarValue, holder.avatarView, DisplayUtil.avatarOptions);
        }
        //显示开始时间与结束时间
        if(event.allDay) {
            holder.startTimeView.setTextColor(context.getResources().getColor(R.color.zx_calendar_schedule_allday_date_color));
            holder.startTimeView.setText(R.string.calendar_timeview_allday);
            holder.startTimeView.setTextSize(16);
            holder.endTimeView.setVisibility(View.GONE);
        } else {
            // beginTime and endTime are wrapped in ZXDate and shown in 24-hour "HH:mm" form, e.g.
            // 09:00 and 17:30.
            ZXDate startDate = new ZXDate(event.beginTime);
            ZXDate endDate = new ZXDate(event.endTime);
            holder.startTimeView.setTextColor(context.getResources().getColor(R.color.zx_calendar_schedule_time_color));
            holder.startTimeView.setText(startDate.format("HH:mm"));
            holder.startTimeView.setTextSize(14);
            holder.endTimeView.setText(endDate.format("HH:mm"));
            holder.endTimeView.setVisibility(View.VISIBLE);
        }

        //显示事件的文本信息
        holder.titleView.setText(event.title);
        // The location icon and text show the organizer name; both are hidden when the name is
        // null or empty.
        if(!TextUtils.isEmpty(event.organizerName)) {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(event.organizerName);

            holder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.locationIcon.setVisibility(View.GONE);
            holder.locationView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView startTimeView;
        TextView endTimeView;
        TextView titleView;
        TextView locationView;
        ImageView locationIcon;
        View colorBar;
        ImageView typeIcon;
        CircleImageView avatarView;
    }

}
