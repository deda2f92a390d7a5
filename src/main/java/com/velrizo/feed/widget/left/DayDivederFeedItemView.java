package com.velrizo.feed.widget.left;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.vm.DayDividerViewModel;

public class DayDivederFeedItemView implements IView<DayDividerViewModel>
{

    private TextView dayText;
    private View rootView;
    private DayDividerViewModel viewModel;

    public DayDivederFeedItemView(Context context)
    {

    }

    @Override
    public IView createView(Context context, ViewGroup parent)
    {
        // The layout is not attached to parent; parent only supplies layout params. Callers get
        // the root from getAndroidView.
        rootView = LayoutInflater.from(context).inflate(R.layout.feed_item_day_item, parent, false);
        findViews();
        return this;
    }

    private void findViews()
    {
        dayText = (TextView) rootView.findViewById(R.id.day);
    }

    @Override
    public View getAndroidView()
    {
        return rootView;
    }

    @Override
    public void bindViewModel(DayDividerViewModel model)
    {
        viewModel = model;
        // let the view model call back into this view
        viewModel.bindUi(this);
        String day = StringUtils.formatRelativeDate(model.getDay(), StringUtils.FormatStyle.CHINESE);
        ViewUtils.setTextIfChanged(dayText, day);
    }

    @Override
    public void onUiRefresh()
    {
        // Before the first bind there is no model, so this does nothing. Afterwards it reruns bindViewModel
        // with the stored model, which registers this view again and reformats the date.
        if (viewModel != null)
            bindViewModel(viewModel);
    }

}
