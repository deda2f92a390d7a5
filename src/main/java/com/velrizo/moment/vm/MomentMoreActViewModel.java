/*
 * Holds the click listener for a more-activities entry and the MomentMoreActView it is bound to.
 * bindUi casts the bound UI to that view type, and release frees nothing.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.moment.widget.MomentMoreActView;

public class MomentMoreActViewModel implements IViewModel {
    private MomentMoreActView view;
    private View.OnClickListener clickListener;

    @Override
    public void bindUi(IUI ui) {
        setView((MomentMoreActView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }
    public MomentMoreActViewModel(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * The listener can be swapped after construction, and getClickListener returns the current
     * one.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setView(MomentMoreActView view) {
        this.view = view;
    }

    public MomentMoreActView getView() {
        return view;
    }

    @Override
    public void release() {

    }
}
