/*
 * Row for one summary item: a title, the content with a hint, a blue dot and an edit button. As
 * with the other holders, inflate or createView must run before anything else. Both the edit
 * button and the whole row call the view model's onItemClick, but only when the item is editable,
 * meaning a view model is bound and its type is not VIEW; the same test hides the edit button.
 * onUiRefresh rebinds the current view model.
 */
package com.velrizo.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.feed.vm.SummaryActivityViewModel;
import com.velrizo.feed.vm.SummaryDetailItemViewModel;

public class SummaryDetailItemView implements IView<SummaryDetailItemViewModel> {

	private View rootView;
	private TextView titleView;
	private TextView contentView;
	private View blueDot;
	private SummaryDetailItemViewModel viewModel;
	private View editButton;
	private View rootContainer;

	@Override
	public IView createView(Context context, ViewGroup container) {
		return inflate(context, container);
	}

	/**
	 * The context is unused; inflate must run before any other call.
	 */
	public SummaryDetailItemView(Context context) {
	}

	public SummaryDetailItemView inflate(Context context, ViewGroup root){
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_summary, root, false);
		findViews();
		setupClickListeners();
		setupBlueDot();
		return this;
	}

	private void setupClickListeners() {
		// The edit button's listener is wrapped by OnRippleEndClickListener and the row's is not;
		// both run the same editable check.
		ViewUtils.setClickListenerNoFast(
				editButton,
				OnRippleEndClickListener.wrap(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isEditable()){
							getViewModel().onItemClick();
						}
					}
				}));

		ViewUtils.setClickListenerNoFast(
				rootContainer,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isEditable()){
							getViewModel().onItemClick();
						}
					}
				});
	}

	private boolean isEditable(){
		// Example: a bound model of type VIEW gives false, so clicks do nothing and the edit
		// button is GONE.
		return getViewModel() != null && getViewModel().getType() != SummaryActivityViewModel.Type.VIEW;
	}

	private void setupBlueDot(){
		// The dot gets a solid blue background wrapped in a dark ripple.
		blueDot.setBackgroundDrawable(ViewUtils.wrapWithDarkRipple(new android.graphics.drawable.ColorDrawable(ResUtils.getColor(R.color.bg_dot_blue))));
	}

	private void findViews(){
		rootContainer = rootView.findViewById(R.id.rl_root_container);
		titleView = (TextView) rootView.findViewById(R.id.tv_content_title);
		contentView = (TextView) rootView.findViewById(R.id.tv_summary_content);
		editButton = rootView.findViewById(R.id.iv_btn_edit_summary_item);
		blueDot = rootView.findViewById(R.id.v_blue_dot);
	}

	@Override
	public View getAndroidView() {
		return rootView;
	}

	@Override
	public void bindViewModel(SummaryDetailItemViewModel viewModel) {
		this.viewModel = viewModel;
		// Unlike MultimediaChoiceView, binding needs a non-null view model.
		viewModel.bindUi(this);
		ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
		ViewUtils.setTextIfChanged(contentView, viewModel.getContent());
		// A TextView shows its hint only while its text is empty.
		ViewUtils.setHintIfChanged(contentView, viewModel.getHint());
		if(isEditable()){
			ViewUtils.setVisibilityRestoringAlpha(editButton, View.VISIBLE);
		}else{
			ViewUtils.setVisibilityRestoringAlpha(editButton, View.GONE);
		}
	}

	@Override
	public void onUiRefresh() {
		if(viewModel != null){
			bindViewModel(viewModel);
		}
	}

	public SummaryDetailItemViewModel getViewModel() {
		return viewModel;
	}
}
