/*
 * Builds a cancel button whose label text, text colour, background colour and click handler all
 * come from a view model. createView hands off to inflate, which inflates the layout and looks up
 * the label. bind writes to that label, so it must run only after createView or inflate. refresh
 * does nothing.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.BottomCancelButtonViewModel;

public class BottomCancelButton implements IView<BottomCancelButtonViewModel> {
    private TextView labelView;

    private View rootView;

    public BottomCancelButton(Context context)
    {
    }

    @Override
    public IView createView(Context context, ViewGroup parent)
    {
        return inflate(context,parent);
    }

    public BottomCancelButton inflate(Context context, ViewGroup parent)
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.cancel_button,parent,false);
        findViews();

        return this;
    }

    private void findViews()
    {
        labelView = (TextView) rootView.findViewById(R.id.label);
    }

    @Override
    public View getAndroidView()
    {
        return rootView;
    }

    @Override
    public void bind(BottomCancelButtonViewModel model)
    {
        ViewUtils.setTextIfChanged(labelView, model.getText());
        labelView.setTextColor(model.getTextColor());
        // A new ripple-wrapped background is built from the model's colour on every bind,
        // replacing the previous one.
        labelView.setBackgroundDrawable(ViewUtils.wrapWithRipple(new ColorDrawable(model.getBackgroundColor())));
        ViewUtils.setClickListenerOrClear(labelView, model.getOnClickListener());

    }

    @Override
    public void refresh()
    {

    }
}
