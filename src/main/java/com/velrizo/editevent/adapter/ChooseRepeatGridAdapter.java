/*
 * Renders a list of strings as fixed-height grid cells and highlights the one cell whose index the
 * caller sets with setSelectedPosition and reads back with getSelectedPosition. Each getView call
 * inflates a fresh cell from the layout resource passed to the constructor.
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

public class ChooseRepeatGridAdapter extends ArrayAdapter<String> {

    /**
     * Index of the highlighted cell; it starts at 0, so the first item is highlighted until the
     * caller picks another.
     */
    private int selectedPosition;
    private int layoutRes;


    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    public ChooseRepeatGridAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        layoutRes = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String repeatString = getItem(position);
        // A new view is inflated on every call and convertView is not reused, so highlight styling
        // from an earlier position never carries over to this cell.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);

        view.getLayoutParams().height = UnitUtils.dipToPx(77.0);
        view.requestLayout();

        TextView textView = (TextView) view.findViewById(R.id.tv);
        textView.setText(repeatString);
        View bottomLine = view.findViewById(R.id.bottom_line);
        // Cells 0 to 3 keep the bottom divider from the layout; every later cell hides it.
        if (position > 3) {
            bottomLine.setVisibility(View.GONE);
        }

        if (position == selectedPosition) {
            textView.setTextColor(ResUtils.getColor(R.color.event_type_blue));
            view.setBackgroundColor(ResUtils.getColor(R.color._4_percent_main_blue));
        }
        return view;
    }

    public void setSelectedPosition(int selected) {
        // Passing the current index does nothing, so repeated taps on the same cell cause no
        // redraw.
        if (selected != selectedPosition) {

            notifyDataSetChanged();
            selectedPosition = selected;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
