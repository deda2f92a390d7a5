/*
 * Builds and shows a support-library AlertDialog with a single-choice list. items holds the labels
 * and values holds the matching results at the same positions. The setters return this for
 * chaining. show must be called after items and values are set, because it indexes values by list
 * position. The tapped value waits in pendingSelection until the positive button is pressed, and
 * the listener only hears about it if it is not the same object as the starting selection.
 */
package com.velrizo.setting.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;

import java.util.Arrays;

public class V7SingleChoiceDialog<T> {

    private String title;
    private T[] values;
    private CharSequence[] items;
    private T selected;
    private Activity activity;
    private OnCommitSelectionChangeListener<T> commitListener;
    /**
     * Holds the value of the last tapped row until the positive button is pressed. show resets it
     * to selected each time.
     */
    private T pendingSelection;

    public V7SingleChoiceDialog(Activity activity) {
        super();
        this.activity = activity;
    }

    public V7SingleChoiceDialog<T> setTitle(String title) {
        this.title = title;
        return this;
    }
    
    public V7SingleChoiceDialog<T> setSelected(T selected) {
        this.selected = selected;
        return this;
    }
    public V7SingleChoiceDialog<T> setItems(CharSequence[] items) {
        this.items = items;
        return this;
    }
    public V7SingleChoiceDialog<T> setValues(T[] arrays) {
        this.values = arrays;
        return this;
    }
    
    public V7SingleChoiceDialog<T> setOnCommitListener(OnCommitSelectionChangeListener<T> commitListener) {
        this.commitListener = commitListener;
        return this;
    }

    public void show() {
        pendingSelection = selected;
        // Preselects the current value's position, found with equals. A value that is not present
        // gives -1, which becomes 0, so the first row shows as checked: for values {A, B, C} with
        // selected D, row 0 is checked.
        int initialItem = Math.max(Arrays.asList(values).indexOf(selected), 0);
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(items, initialItem, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is a position in items, used directly to index values, so values must
                    // be at least as long as items.
                    pendingSelection = values[which];
                }
            })
            .setPositiveButton(ResUtils.getString(R.string.sure), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The comparison is by reference. If the user confirms without tapping a row,
                    // pendingSelection still equals selected and no callback fires.
                    if(pendingSelection!=selected&&commitListener != null) {
                        commitListener.onCommit(dialog, pendingSelection);
                    }
                }
            })
            .setNegativeButton(ResUtils.getString(R.string.cancel), null)
            .show();
    }

    public static interface OnCommitSelectionChangeListener<T> {
        public void onCommit(DialogInterface dialog, T selected);
    }
}
