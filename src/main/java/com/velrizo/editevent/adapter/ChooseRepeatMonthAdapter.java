/*
 * Backs the month-day grid: each string becomes one cell, and a sorted set of selected cell
 * indices decides which cells get the highlight style. Index 0 is the first cell, which the
 * fragment shows as day 1 (index n is day n + 1). Taps go through toggleDay, which keeps at least
 * one index selected and then redraws. getSelectedDays returns the live set itself, so callers see
 * later toggles.
 */
package com.velrizo.editevent.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ChooseRepeatMonthAdapter extends ArrayAdapter<String> {
    private Set<Integer> selectedDays = new TreeSet<>();
    private int layoutRes;

    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */

    public ChooseRepeatMonthAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        // The first cell is preselected, so the set is not empty at the start.
        selectedDays.add(0);
        layoutRes = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String repeatString = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        view.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
        view.getLayoutParams().height = UnitUtils.dipToPx(49.0);
        view.requestLayout();

        TextView textView = (TextView) view.findViewById(R.id.tv);
        textView.setText(repeatString);
        View topLine = view.findViewById(R.id.top_line);
        // Only cells 0 to 6 turn the top divider on; the rest keep whatever visibility the layout
        // gives it.
        if (position < 7) {
            topLine.setVisibility(View.VISIBLE);
        }
        if (selectedDays.contains(position)) {
            textView.setTextColor(ResUtils.getColor(R.color.event_type_blue));
            view.setBackgroundColor(ResUtils.getColor(R.color._4_percent_main_blue));
        }
        return view;
    }

    public void toggleDay(int position) {
        // With the 35-entry list the fragment supplies, indices above 30 are the blank filler
        // cells after day 31. Taps on them change nothing and do not redraw.
        if (position <= 30) {
            // A selected index is removed only while another one stays selected. For example, with
            // {0} a tap on 0 re-adds it and nothing changes; with {0, 4} the same tap leaves {4}.
            if (selectedDays.contains(position) && selectedDays.size() > 1) {
                selectedDays.remove(position);
            } else {
                selectedDays.add(position);
            }
            if (selectedDays.size() == 0) {
                selectedDays.add(1);
            }
            notifyDataSetChanged();
        }
    }


    public Set<Integer> getSelectedDays() {
        return selectedDays;
    }
}
