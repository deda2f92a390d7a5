/*
 * Inflates the channel group title layout and shows the title text from its view model. The title
 * is the only state it binds. inflate must run before bindViewModel, because inflate sets the text
 * view that binding writes to.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.ChooseChannelGroupTitleViewModel;

public class ChooseChannelGroupTitleView implements IView<ChooseChannelGroupTitleViewModel> {

    private View rootView;
    private TextView titleText;

    public ChooseChannelGroupTitleView(Context context) {
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public ChooseChannelGroupTitleView inflate(Context context, ViewGroup parent) {
        // attachToRoot is false, so the caller adds the returned view to the parent itself, while
        // the parent still supplies the layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.choose_channel_group_title, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.title);
    }

    @Override
    public void bindViewModel(ChooseChannelGroupTitleViewModel viewModel) {
        ViewUtils.setTextIfChanged(titleText,viewModel.getTitle());
    }

    @Override
    public void refresh() {
    }
}
