/*
 * Backs the weekday grid. Indices 0 to 6 are single days, 7 is a shortcut for days 1 to 5, and 8
 * is a shortcut for days 0 and 6. toggleDay flips one index, reconciles the shortcuts with the
 * single days so that each one is set only when its exact days are, and then redraws. getView
 * highlights every index in the set. The set starts as {1}, and getSelectedDays returns it without
 * copying.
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

public class ChooseRepeatWeekAdapter extends ArrayAdapter<String> {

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
    public ChooseRepeatWeekAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);

        selectedDays.add(1);
        layoutRes = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        String repeatString = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);

        view.getLayoutParams().height = UnitUtils.dipToPx(78.0);
        view.requestLayout();

        TextView textView = (TextView) view.findViewById(R.id.tv);
        textView.setText(repeatString);
        View topLine = view.findViewById(R.id.top_line);
        // Only cells 0 to 2 switch the top divider on.
        if (position < 3) {
            topLine.setVisibility(View.VISIBLE);
        }
        if (selectedDays.contains(position)) {
            textView.setTextColor(ResUtils.getColor(R.color.event_type_blue));
            view.setBackgroundColor(ResUtils.getColor(R.color._4_percent_main_blue));
        }
        return view;
    }

    public void toggleDay(int position) {
        // The last remaining index is never removed; tapping it just adds it again.
        if (selectedDays.contains(position) && selectedDays.size() > 1) {
            selectedDays.remove(position);
        } else {
            selectedDays.add(position);
        }

        // Selecting shortcut 7 makes the selection exactly days 1 to 5 plus 7: from {1}, the tap
        // gives {1,7}, which becomes {1,2,3,4,5,7}. Deselecting 7 also clears days 1 to 5.
        if (position == 7) {
            if (selectedDays.contains(7)) {
                for (int i = 1; i <= 5; i++) {
                    selectedDays.add(i);
                }
                selectedDays.remove(0);
                selectedDays.remove(6);
                selectedDays.remove(8);
            } else {
                for (int i = 1; i <= 5; i++) {
                    selectedDays.remove(i);
                }
            }
        }
        // Shortcut 8 selects days 0 and 6 and drops 7 and days 1 to 5; deselecting it drops 0 and
        // 6 again.
        if (position == 8) {
            if (selectedDays.contains(8)) {
                selectedDays.add(0);
                selectedDays.add(6);
                selectedDays.remove(7);
                for (int i = 1; i <= 5; i++) {
                    selectedDays.remove(i);
                }
            } else {
                selectedDays.remove(0);
                selectedDays.remove(6);
            }

        }
        // After a single-day tap, the shortcuts are recomputed. 7 is kept only for exactly days 1
        // to 5, 8 only for exactly 0 and 6, and otherwise neither. For example, tapping 3 in
        // {1,2,3,4,5,7} gives {1,2,4,5}.
        if (position >= 0 && position <= 6) {
            if (selectedDays.contains(1) && selectedDays.contains(2) && selectedDays.contains(3) && selectedDays.contains(4) && selectedDays.contains(5)
                    && !selectedDays.contains(6) && !selectedDays.contains(0)) {
                selectedDays.add(7);
                selectedDays.remove(8);
            } else if (!selectedDays.contains(1) && !selectedDays.contains(2) && !selectedDays.contains(3) && !selectedDays.contains(4) && !selectedDays.contains(5)
                    && selectedDays.contains(6) && selectedDays.contains(0)) {

                selectedDays.add(8);
                selectedDays.remove(7);
            } else {
                selectedDays.remove(7);
                selectedDays.remove(8);
            }
        }
        // Clearing a shortcut can empty the set. For example, tapping 7 in {1,2,3,4,5,7} removes 7
        // and then days 1 to 5, so index 1 is selected again here.
        if (selectedDays.size() == 0) {
            selectedDays.add(1);
        }
        notifyDataSetChanged();
    }

    public Set<Integer> getSelectedDays() {
        return selectedDays;
    }


}
