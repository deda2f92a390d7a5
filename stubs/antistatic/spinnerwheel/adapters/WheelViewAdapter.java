// Stand-in for antistatic.spinnerwheel.adapters.WheelViewAdapter (android-spinnerwheel, not served
// by Maven Central): what a wheel asks of its adapter.
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    /** Number of items the wheel can show. */
    int getItemsCount();

    /**
     * The view of one item; convertView is an earlier view of this adapter that may be reused.
     * isCenterItem is true for the item the wheel has selected.
     */
    View getItem(int index, boolean isCenterItem, View convertView, ViewGroup parent);

    /** A blank view for the places before the first and after the last item of a non-cyclic wheel. */
    View getEmptyItem(View convertView, ViewGroup parent);
}
