/*
 * Carries the two click handlers for a MomentTwoItemsView, one per side. Both are given at
 * construction and can be replaced independently through the setters.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.moment.widget.MomentTwoItemsView;

public class MomentTwoItemsViewModel extends IViewModelNoRefDefault<MomentTwoItemsView> {
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Stores both handlers as given, with no null check.
     */
    public MomentTwoItemsViewModel(View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
    }

    public View.OnClickListener getLeftClickListener() {
        return leftClickListener;
    }

    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public View.OnClickListener getRightClickListener() {
        return rightClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }
}
