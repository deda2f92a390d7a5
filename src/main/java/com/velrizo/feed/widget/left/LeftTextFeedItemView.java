/*
 * A self-inflating text row for the left-side feed: avatar, name line, time, linkified content,
 * send progress, resend button and optional bottom bar. Every constructor runs init, which
 * inflates the layout into this FrameLayout and wires the children, so createView and
 * getAndroidView just return this. bindViewModel caches the last model and send state, reloading
 * the avatar only when the sender value changes and restyling only when the send state changes.
 * Listeners are built lazily once and attached or detached by setViewClickable.
 */
package com.velrizo.feed.widget.left;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AutoLinkifiedTextView;
import com.velrizo.base.widget.textview.LinkColorSpec;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.TextFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemBottomBar;
import com.velrizo.feed.widget.FeedItemViewStyle;

/**
 * 动态列表中的文本
 */
public class LeftTextFeedItemView extends FrameLayout implements
		View.OnClickListener, IView<TextFeedItemViewModel> {
	private static final String TAG = "xs[LeftTextFeedIV]";

	public LeftTextFeedItemView(Context context) {
		super(context);
		init();
	}

	public LeftTextFeedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeftTextFeedItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(21)
	public LeftTextFeedItemView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.widget_item_feed_text_left, this);
		findViews();
		bindClickListeners();
		setupTextView();
	}

	private void setupTextView() {
		// Children's pressed and focused states are merged into this view's state, so a selector
		// on the row reacts to touches on its children; send progress starts hidden.
		this.setAddStatesFromChildren(true);
		this.contentView.setLinkColorSpec(LinkColorSpec.Factory.getDefault());
		sendingProgress.setVisibility(View.GONE);
	}

	View.OnClickListener itemClickListener;

	// 点击头像
	public View.OnClickListener getOnClickListener() {
		// Built once and reused; the tap hides the keyboard for the focused view of the hosting
		// Activity, then reports a header click. getActivity casts the context, so the view must
		// be inflated with an Activity context.
		if (itemClickListener == null) {
			itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
					getViewModel().notifyHeaderClick();
				}
			};
		}
		return itemClickListener;
	}

	OnLongClickListener longClickListener;

	@Override
	public OnLongClickListener getOnLongClickListener() {
		if (longClickListener == null) {
			// Long press hands the full content text to the model's copy menu and returns true to
			// consume the event.
			longClickListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Log.d(TAG, "弹出文字长按菜单");
					getViewModel().showCopyMenu(contentView.getText().toString());
					return true;
				}
			};
		}
		return longClickListener;
	}

	// 处理点击以及长按事件
	AutoLinkifiedTextView.OnClickAndLongClickListener textClickListener;

	public AutoLinkifiedTextView.OnClickAndLongClickListener getOnTextClickAndLongClickLienstener() {
		if (textClickListener == null) {
			// Only URL long-clicks are overridden, routing them to the same copy menu as a plain
			// long press; other URL handling comes from SimpleImpl.
			textClickListener = new AutoLinkifiedTextView.OnClickAndLongClickListener.UrlStrAdapter.SimpleImpl(getActivity()) {
				@Override
				public boolean onUrlLongClick(String urlStr) {
					return getOnLongClickListener().onLongClick(contentView);
				}
			};
		}
		return textClickListener;
	}

	// 绑定监听事件
	private void bindClickListeners() {
		resendIconContainer.setOnClickListener(this);
		avatarView.setOnClickListener(getOnClickListener());
	}

	private boolean clickable;
	private boolean clickableInitialized;

	public void setViewClickable(boolean clickable) {
		// The flag forces the first call through; on a change, link and long-press listeners are
		// attached or removed together with the clickable flags of this view, the root and the
		// content, and the pressed background is switched.
		if (!clickableInitialized || clickable != this.clickable) {
			this.clickableInitialized = true;

			this.clickable = clickable;
			if (clickable) {
				contentView.setOnClickAndLongClickListener(getOnTextClickAndLongClickLienstener());
				rootContainer.setOnLongClickListener(getOnLongClickListener());
				contentView.setOnLongClickListener(getOnLongClickListener());
			} else {
				contentView.setOnClickAndLongClickListener(null);
				rootContainer.setOnLongClickListener(null);
				contentView.setOnLongClickListener(null);
			}

			LeftTextFeedItemView.super.setClickable(clickable);
			rootContainer.setClickable(clickable);
			contentView.setClickable(clickable);

			int resId = R.color.transparent;
			if (clickable) {
				resId = R.drawable.selector_bg_item_feed;
			}
			rootContainer.setBackgroundResource(resId);
		}
	}

	private ImageView avatarView;
	private TextView userNameView;
	private TextView timeView;
	private AutoLinkifiedTextView contentView;
	private ProgressBar sendingProgress;

	private View rootContainer;

	private View resendIconContainer;

	private FeedItemBottomBar bottomBar;

	private void findViews() {
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		timeView = (TextView) findViewById(R.id.tv_time);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		contentView = (AutoLinkifiedTextView) findViewById(R.id.tv_content);
		sendingProgress = (ProgressBar) findViewById(R.id.pb_sending_text);
		resendIconContainer = findViewById(R.id.fl_resend_icon_container);
		this.bottomBar = (FeedItemBottomBar) findViewById(R.id.cc_item_bottom_bar_in_text);
		rootContainer = this.findViewById(R.id.rl_root_container); // 根容器
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {
		return this;
	}

	@Override
	public View getAndroidView() {
		return this;
	}

	private SendState sendState;

	private TextFeedItemViewModel viewModel;

	@Override
	public void bindViewModel(TextFeedItemViewModel data) {
		TextFeedItemViewModel oldViewModel = this.viewModel;
		// The top margin is applied only on this instance's first bind, so a later model of
		// another item type does not change it.
		if(oldViewModel == null ) {
			applyTopMargin(data);
		}

		this.viewModel = data;
		data.bindUi(this);

		// 和新的就不相同了,就要初始化新的
		if (oldViewModel == null
				|| oldViewModel.getSenderName() == null
				|| !oldViewModel.getSenderName().equals(data.getSenderName())) {
			// The avatar loads from getSenderName() and reloads only when that value differs from
			// the old model's or the old one had none, so rebinding the same sender keeps the
			// shown image.
			ImageLoader.getInstance().displayImage(data.getSenderName(), avatarView,
					ImageConfig.getAvatarFadeOptions());
		}
		ViewUtils.setTextIfChanged(userNameView, data.getSenderAvatar());

		// The time is refreshed on every bind except while failed, when the switch below hides it.
		if (data.getSendState() != SendState.FAILED) {
			updateTimeView(data);
		}
		ViewUtils.setTextIfChanged(contentView, data.getContent());
		// Clickability follows the model's isVisible value.
		setViewClickable(data.isVisible());
		// sendState starts null, so the first bind always runs the switch; afterwards styling
		// changes only on a new state. SENDING shows progress and valid colours, FAILED hides the
		// time, shows the resend icon and uses invalid colours, any other state returns to normal.
		if (this.sendState != data.getSendState()) {
			this.sendState = data.getSendState();
			// 根据不同的状态显示不同的样式
			switch (data.getSendState()) {
				case SENDING:
					updateTimeView(getViewModel());
					showSendingProgress();
					resendIconContainer.setVisibility(View.GONE);

					userNameView.setTextColor(this.getValidTextColor());
					contentView.setTextColor(this.getValidTextColor());
					break;
				case FAILED:
					ViewUtils.setVisibilityRestoringAlpha((View)this.timeView, View.INVISIBLE);
					hideSendingProgress();
					resendIconContainer.setVisibility(View.VISIBLE);

					userNameView.setTextColor(getInvalidTextColor());
					contentView.setTextColor(getInvalidTextColor());
					break;
				default:
					updateTimeView(getViewModel());
					hideSendingProgress();
					resendIconContainer.setVisibility(View.GONE);

					userNameView.setTextColor(getValidTextColor());
					contentView.setTextColor(getValidTextColor());
					break;
			}
		}

		// 显示底部操作区域
		updateBottomBar(data);
	}

	/**
	 * 更新时间
	 * @param data
	 */
	private void updateTimeView(TextFeedItemViewModel data) {
		// Bottom-bar style items hide the time with GONE so it takes no space; otherwise the time
		// text is shown.
		if(data.getViewStyle() == FeedItemViewStyle.BOTTOM_BAR) {
			ViewUtils.setVisibilityRestoringAlpha((View)timeView, View.GONE);
		}else {
			ViewUtils.setVisibilityRestoringAlpha((View)timeView, View.VISIBLE);
			ViewUtils.setTextIfChanged(timeView, data.getTimeText());
		}
	}

	private void updateBottomBar(TextFeedItemViewModel data) {
		// 显示底部操作区域
		if (data.isBottomBarShown()) {
			this.bottomBar.bindViewModel(data.getBottomBarViewModel());
			ViewUtils.setVisibilityRestoringAlpha(this.bottomBar, View.VISIBLE);
		} else {
			ViewUtils.setVisibilityRestoringAlpha(this.bottomBar, View.GONE);
		}
	}

	// 类型为0时增加顶部间距
	private void applyTopMargin(TextFeedItemViewModel viewModel) {
		// Item type 0 gets a 12dp top margin on the root container; a null model or any other type
		// keeps the inflated margin.
		if(viewModel.getModel() != null) {
			switch (viewModel.getModel().getItemType()) {
				case 0:
					int topPadding = UnitUtils.dipToPx(12.0);
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootContainer.getLayoutParams();
					layoutParams.topMargin = topPadding;
					rootContainer.requestLayout();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Progress visibility changes only for non-zero item types; for type 0 or a null model it
	 * stays hidden as setupTextView left it.
	 */
	private boolean isStyled() {
		return getViewModel().getModel() != null && getViewModel().getModel().getItemType() != 0;
	}

	private void hideSendingProgress() {
		if(isStyled())
			sendingProgress.setVisibility(View.GONE);
	}

	private void showSendingProgress() {
		if(isStyled())
			sendingProgress.setVisibility(View.VISIBLE);
	}

	private int getInvalidTextColor() {
		return ResUtils.getColor(R.color.text_invalid);
	}

	private int getValidTextColor() {
		return ResUtils.getColor(R.color.text_valid);
	}

	@Override
	public void onUiRefresh() {
		if(viewModel != null) {
			this.bindViewModel(viewModel);
		}
	}

	@Override
	public void onClick(View v) {
		if (viewModel != null) {
			viewModel.refresh();
		}
	}

	private TextFeedItemViewModel getViewModel() {
		return this.viewModel;
	}

	private Activity getActivity() {
		return (Activity) this.getContext();
	}
}
