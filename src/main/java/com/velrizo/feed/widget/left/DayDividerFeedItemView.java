/*
 * Renders a feed row that marks one day as a divider. createView inflates the layout and caches
 * the day label, so it must run before any bind. bindViewModel registers this view with its model
 * and writes the model's day as relative date text in the Chinese style.
 */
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

/**
 * 天数分割线
 */
public class DayDividerFeedItemView implements IView<DayDividerViewModel> {
	protected View rootView;

	@Override
	public IView createView(Context context, ViewGroup parent) {
		return inflate(context, parent);
	}
	public DayDividerFeedItemView(Context context) {
	}

	private TextView dayTextView;

	@Override
	public View getAndroidView(){
		return this.rootView;
	}

	public DayDividerFeedItemView inflate(Context context,
			ViewGroup parent) {
		// Inflating with attachToRoot false leaves adding the row to the parent to the caller; the
		// label lookup in findViews depends on this root being set.
		this.rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_feed_divider_day, parent, false);
		findViews();
		return this;
	}

	private void findViews() {
		dayTextView = (TextView) this.rootView.findViewById(R.id.tv_day);
	}

	private DayDividerViewModel viewModel;

	@Override
	public void bindViewModel(DayDividerViewModel data) {
		this.viewModel = data;
		viewModel.bindUi(this);
		String dateStr = StringUtils.formatRelativeDate(data.getDay(), StringUtils.FormatStyle.CHINESE);
		ViewUtils.setTextIfChanged(dayTextView, dateStr);
	}
    @Override
    public void onUiRefresh() {
		if(viewModel != null) {
			this.bindViewModel(viewModel);
		}
    }
}
