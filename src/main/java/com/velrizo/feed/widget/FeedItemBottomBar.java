/*
 * Bottom bar of a feed item: a frame that inflates its own layout at construction and shows the
 * date, a red packet tip, a love icon with its count, and a share icon. Each constructor runs
 * init, which inflates through createView, finds the child views, wires the clicks, and then adds
 * the inflated content as this frame's child. bindViewModel links the bar and its view model both
 * ways and pushes the time text, tip visibility and love state into the views; onUiRefresh simply
 * rebinds. Clicks go back to the view model as comment, love and repost actions.
 */
package com.velrizo.feed.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.feed.vm.FeedItemBottomBarViewModel;
import com.velrizo.feed.vm.FeedItemBottomBarViewModel.LoveState;

public class FeedItemBottomBar extends FrameLayout implements IView<FeedItemBottomBarViewModel> {

	private View contentView;
	private FeedItemBottomBarViewModel viewModel;
	private TextView dateTimeView;
	private ImageView redPacketView;
	private TextView lovedCountView;
	private ImageView loveIcon;
	private ImageView shareIcon;
	private View loveContainer;
	private LoveState loveState;

	public FeedItemBottomBar(Context context) {
		super(context);
		init();
	}

	public FeedItemBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FeedItemBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FeedItemBottomBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init(){
		// createView also stores the inflated content in the field; this local copy is what gets
		// attached to the frame.
		View contentView = this.createView(getContext(), this).getAndroidView();
		addView(contentView);
	}

	@Override
	public IView createView(Context context, ViewGroup container) {
		// Inflated without attaching, so the addView in init attaches it once.
		contentView = LayoutInflater.from(context).inflate(R.layout.widget_bottom_bar_feed_item, container, false);
		findViews();
		setupClickListeners();
		// Lets children draw outside this frame's bounds.
		disableClipChildren();
		return this;
	}

	private void disableClipChildren(){
		setClipChildren(false);
	}

	private void setupClickListeners() {
		// Listeners read the view model at click time, so they follow rebinding; a click before
		// any bind finds it null.
		redPacketView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard of the focused view before the comment action;
				// getActivity casts the context, so the bar must be created with an Activity
				// context.
				KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
				getViewModel().onCommentClick();
			}
		});
		loveContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getViewModel().onLoveClick();
			}
		});
		shareIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getViewModel().onRepostClick();
			}
		});
	}

	private Activity getActivity(){
		return (Activity) getContext();
	}

	private void findViews(){
		dateTimeView = (TextView) contentView.findViewById(R.id.tv_date_time);
		redPacketView = (ImageView) contentView.findViewById(R.id.iv_red_packet);
		loveContainer = contentView.findViewById(R.id.ll_love_container);
		loveIcon = (ImageView) contentView.findViewById(R.id.iv_love);
		lovedCountView = (TextView) contentView.findViewById(R.id.tv_loved_count);
		shareIcon = (ImageView) contentView.findViewById(R.id.iv_share);
	}

	@Override
	public View getAndroidView() {
		return contentView;
	}

	@Override
	public void bindViewModel(FeedItemBottomBarViewModel viewModel) {
		this.viewModel = viewModel;
		viewModel.bindUi(this);
		ViewUtils.setTextIfChanged(dateTimeView, viewModel.getTimeText());
		// GONE removes the red packet, with the word laid over it in its frame, when no tip is shown.
		ViewUtils.setVisibilityRestoringAlpha((View) redPacketView.getParent(), viewModel.isShowTip() ? View.VISIBLE : View.GONE);
		// The icon and the count both read the same love state.
		updateLoveState(getViewModel().getLoveState());
		updateLovedCount(getViewModel());
	}

	@Override
	public void onUiRefresh() {
		if(viewModel != null){
			bindViewModel(viewModel);
		}
	}


	private void updateLovedCount(FeedItemBottomBarViewModel viewModel){
		ViewUtils.setTextIfChanged(lovedCountView, "" + viewModel.getLoveCount());

		int colorId;
		// Gray while unloved or while becoming loved; red for every other state, such as LOVED and
		// UNLOVING.
		switch (viewModel.getLoveState()){
			case UNLOVED:
			case LOVING:
				colorId = R.color.text_gray;
				break;
			default:
				colorId = R.color.text_red;
				break;
		}
		lovedCountView.setTextColor(XsColorUtils.createSelectorFromColor(ResUtils.getColor(colorId)));

		// states in transition are shown as selected
		switch (viewModel.getLoveState()){
			case UNLOVING:
			case LOVING:
				lovedCountView.setSelected(true);
				break;
			default:
				lovedCountView.setSelected(false);
				break;
		}
	}

	private void updateLoveState(LoveState loveState){
		// A null state is drawn as unloved.
		if(loveState == null){
			loveState = LoveState.UNLOVED;
		}
		// Redraws only when the state differs from the last one drawn; the first call always draws
		// because the cached state starts null.
		if(this.loveState == null || this.loveState != loveState){
			this.loveState = loveState;
			Drawable drawable;
			// The loved icon covers LOVED and UNLOVING, so an unlove in progress still looks
			// loved; every other state uses the plain love icon.
			switch (loveState){
				case LOVED:
				case UNLOVING:
					drawable = ImageUtils.getPressedAlphaDrawable(R.drawable.icon_loved);
					break;
				default:
					drawable = ImageUtils.getPressedAlphaDrawable(R.drawable.icon_love);
					break;
			}
			loveIcon.setImageDrawable(drawable);
			
			switch (loveState){
				case UNLOVING:
				case LOVING:
					loveIcon.setSelected(true);
					break;
				default:
					loveIcon.setSelected(false);
					break;
			}
		}
	}


	public FeedItemBottomBarViewModel getViewModel() {
		return viewModel;
	}
}
