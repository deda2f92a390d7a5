/*
 * Empty-state view for a group list: createView only inflates the layout, bindViewModel ignores
 * its view model, and each subclass must supply the click handling.
 */
package com.velrizo.setting.widget.include;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IViewModel;
import com.velrizo.base.mvvm.IViewDefault;

public abstract class MyGroupEmptyView extends IViewDefault implements View.OnClickListener {

    public MyGroupEmptyView(Context context) {
        super(context);
    }

    @Override
    public MyGroupEmptyView createView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.include_empty_view_my_group,viewGroup,false);
        return this;
    }

    @Override
    public void bindViewModel(IViewModel vm) {

    }

    /**
     * Nothing in this class registers this listener, so subclasses or callers choose which view it
     * is attached to.
     */
    @Override
    public abstract void onClick(View v);
}
