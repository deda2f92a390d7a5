/*
 * Lists the option strings and marks the row at selectedIndex with a visible tick and blue text.
 * Other rows get an invisible tick and the normal text colour. selectedIndex starts at 0, so the
 * first row is marked until it is set. setSelectedIndex does not notify the list, so the caller
 * must ask it to redraw.
 */
package com.velrizo.setting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;

/**
 * 设置选项的适配器
 */
public class OptionAdapter extends ArrayAdapter<String> {

    int selectedIndex;
    Context context;

    public OptionAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and their views looked up again on each call, since no holder
        // is stored.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_option_list, parent, false);
        }
        String item = getItem(position);
        ImageView tick = (ImageView) v.findViewById(R.id.setting_iv_option_list_row_tick);
        TextView text = (TextView) v.findViewById(R.id.setting_tv_option_list_row);
        text.setText(item);
        if (position == selectedIndex) {
            tick.setVisibility(View.VISIBLE);
            text.setTextColor(ResUtils.getColor(R.color.text_blue));
        } else {
            // INVISIBLE keeps the tick's space, so unselected rows keep the same layout.
            tick.setVisibility(View.INVISIBLE);
            text.setTextColor(ResUtils.getColor(R.color.text_valid));
        }
        return v;
    }

    /**
     * An index outside the list marks no row.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
