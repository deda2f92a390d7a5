/*
 * Supplies the rows of the view-mode popup, one label per entry in the
 * calendar_viewspinner_items_text string array, each paired with an icon. getView asks the
 * controller for the current view mode on every bind. The row whose position equals that mode's
 * code is drawn in white with a selected icon, and the others in light gray with plain icons.
 * setController must be called before any row is drawn.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.calendar.CalendarViewController;

/**
 * 日历视图方式选择适配器
 */
public class CalendarViewSpinnerAdapter extends BaseAdapter {
    private String[] items;
    private Context context;

    private CalendarViewController controller;

    /**
     * Reads the label array once, so its length fixes the row count for this adapter's lifetime.
     */
    CalendarViewSpinnerAdapter(Context context) {
        this.context = context;
        this.items   = context.getResources().getStringArray(R.array.calendar_viewspinner_items_text);
    }

    public void setController(CalendarViewController controller) {
        this.controller = controller;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so any layout params on the row's root in XML are not
            // applied and the list supplies default ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_calendar_spinner_adapter_item, null);
            holder.label        = (TextView)    convertView.findViewById(R.id.label);
            holder.container    = (LinearLayout)convertView.findViewById(R.id.container);
            holder.icon         = (ImageView)   convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set on each bind rather than once at inflation, so every row, new or
        // recycled, gets dark grey.
        holder.label.setBackgroundColor(context.getResources().getColor(R.color.dark_grey));
        holder.label.setText((String) getItem(position));
        // Read again on each bind, so reopening the popup after a mode change highlights the new
        // mode.
        int selected = controller.getViewMode().getCode();
        // Positions 0 to 3 pair with the list, month, week and day icons in that order; a position
        // above 3 keeps whatever color and icon the recycled row last had.
        switch(position) {
            case 0:
                if(position == selected) {
                    holder.label.setTextColor(context.getResources().getColor(R.color.white));
                    holder.icon.setImageResource(R.drawable.ic_viewmode_list_selected);
                } else {
                    holder.label.setTextColor(context.getResources().getColor(R.color.light_gray));
                    holder.icon.setImageResource(R.drawable.ic_viewmode_list);}
                break;
            case 1:
                if(position == selected) {
                    holder.label.setTextColor(context.getResources().getColor(R.color.white));
                    holder.icon.setImageResource(R.drawable.ic_viewmode_month_selected);
                } else {
                    holder.label.setTextColor(context.getResources().getColor(R.color.light_gray));
                    holder.icon.setImageResource(R.drawable.ic_viewmode_month);}
                break;
            case 2:
                if(position == selected) {
                    holder.label.setTextColor(context.getResources().getColor(R.color.white));
                    holder.icon.setImageResource(R.drawable.ic_viewmode_week_selected);
                } else {
                    holder.label.setTextColor(context.getResources().getColor(R.color.light_gray));
                    holder.icon.setImageResource(R.drawable.ic_viewmode_week);}
                break;
            case 3:
                if(position == selected) {
                    holder.label.setTextColor(context.getResources().getColor(R.color.white));
                    holder.icon.setImageResource(R.drawable.ic_viewmode_day_action_bar_selected);
                } else {
                    holder.label.setTextColor(context.getResources().getColor(R.color.light_gray));
                    holder.icon.setImageResource(R.drawable.ic_viewmode_day_action_bar);}
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        TextView label;
        ImageView icon;
        LinearLayout container;
    }
}
