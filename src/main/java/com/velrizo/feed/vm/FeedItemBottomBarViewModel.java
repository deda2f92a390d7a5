/*
 * Drives the bottom bar of a feed item: time text, tip flag, love state and love count. create and
 * refresh derive these from a FeedModel through bind and assign. Comment, love and repost clicks
 * pass through canOperate and then go to the handler stored by that bind, so create must run
 * before any click. release redraws the bound bar through onUiRefresh, and the click and error
 * paths need a bound bar whose context is an Activity.
 */
package com.velrizo.feed.vm;

import android.app.Activity;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.feed.widget.FeedItemBottomBar;
import com.velrizo.models.FeedModel;
import com.velrizo.utils.ZXDate;

public class FeedItemBottomBarViewModel implements IViewModel{

	/**
	 * LOVING and UNLOVING mark a toggle in flight; onLoveClick ignores clicks in those states
	 * until the state is set again, for example by refresh.
	 */
	public enum LoveState{
		UNLOVED, LOVING, LOVED, UNLOVING
	}
	private FeedItemBottomBar bottomBar;
	private LoveState loveState;
	
	public LoveState getLoveState() {
		return loveState;
	}

	public void setLoveState(LoveState loveState) {
		this.loveState = loveState;
	}

	private int loveCount;
	
	public int getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	private String timeText;
	private boolean showTip;
	
	private FeedModel model;
	private IFeedItemViewModel.ConcreteHandler handler;

	@Override
	public IUI getUi() {
		return getBottomBar();
	}

	@Override
	public void bindUi(IUI ui) {
		setBottomBar((FeedItemBottomBar)ui);
	}
	
	public void setBottomBar(FeedItemBottomBar bottomBar) {
		this.bottomBar = bottomBar;
	}
	
	public FeedItemBottomBar getBottomBar() {
		return this.bottomBar;
	}
	
	@Override
	public void release() {
		if (getBottomBar() != null) {
			getBottomBar().onUiRefresh();
		}
	}

	public void onCommentClick() {
		if (!canOperate()) {
			return;
		}
		
		handler.onCommentClicked(model);
	}

	/**
	 * Moves LOVED to UNLOVING or UNLOVED to LOVING and redraws the bar so the pending state shows,
	 * then hands the change to the handler.
	 */
	public void onLoveClick() {
		if (!canOperate()) {
			return;
		}

		switch (getLoveState()) {
		case LOVED:
			setLoveState(LoveState.UNLOVING);
			break;
		case UNLOVED:
			setLoveState(LoveState.LOVING);
			break;
		case LOVING:
		case UNLOVING:
			return;
		}

		release();
		handler.onLoveToggled(model, this);
	}

	/**
	 * 网络可用且讨论已发送时才允许操作，否则弹出提示。
	 */
	private boolean canOperate() {
		// Each failure shows a dialog on the bar's context, which is cast to Activity.
		if (!NetworkUtils.isNetworkConnected()) {
			InformAlertDialog.show((Activity) getBottomBar().getContext(),
					ResUtils.getString(R.string.opration_failed__please_check_your_network));
			return false;
		}
		
		// A null model, or one not yet sent, blocks every action.
		if (model == null || !model.isSent()) {
			InformAlertDialog.show(((Activity)getBottomBar().getContext()), "讨论仍在发送中，请稍候");
			return false;
		}
		
		return true;
	}

	public void onRepostClick() {
		if (!canOperate()) {
			return;
		}
		
		handler.onRepostClicked(model);
	}

	public boolean isShowTip() {
		return showTip;
	}

	public void setShowTip(boolean showTip) {
		this.showTip = showTip;
	}

	/**
	 * Reuses a passed-in view model when one is given, rebinding it to the new model; otherwise it
	 * allocates one.
	 */
	public static FeedItemBottomBarViewModel create(FeedModel model,
			IFeedItemViewModel.ConcreteHandler handler,
			IFeedItemViewModel.TipStateProvider tipStateProvider,
			FeedItemBottomBarViewModel viewModel) {
		if (viewModel == null) {
			viewModel = new FeedItemBottomBarViewModel();
		}
		
		viewModel.bind(model, handler, tipStateProvider);
		
		return viewModel;
	}
	
	/**
	 * Rebinds from the current model and handler with no tip provider, so the tip stays shown only
	 * if it already was and the user is not the creator.
	 */
	public void refresh() {
		bind(model, handler, null);
	}
	
	private void bind(FeedModel model, IFeedItemViewModel.ConcreteHandler handler, IFeedItemViewModel.TipStateProvider tipStateProvider) {
		String timeText = formatTime(model.getCreateTime());
		// The tip is never shown on the user's own items.
		boolean showTip = tipStateProvider == null ? (isNotOwner(model) && this.showTip) : (isNotOwner(model) && tipStateProvider.isTipShown());
		// A model that can still be loved starts UNLOVED, otherwise LOVED.
		LoveState loveState = model.canLove() ? LoveState.UNLOVED : LoveState.LOVED;
		int loveCount = model.getLoveCount();
		
		assign(model, timeText, showTip, loveState, loveCount, handler);
	}

	private boolean isNotOwner(FeedModel model) {
		return model.getCreatorId() != AccountManager.getUserId(ApplicationUtils.getAppContext());
	}
	
	private void assign(FeedModel model, String timeText, boolean showTip, LoveState loveState, int loveCount, IFeedItemViewModel.ConcreteHandler handler){
		this.model = model;
		this.timeText = timeText;
		this.showTip = showTip;
		this.loveState = loveState;
		this.loveCount = loveCount;
		this.handler = handler;
	}
	
	/**
	 * Items from today use the month-day-time format; older ones use the full Chinese-style date
	 * followed by the time.
	 */
	private static String formatTime(String dateString) {
		long time = ZXDate.parse(dateString).getTime();
		if (DateTimeUtils.isTodayMillis(time)) {
			return StringUtils.formatMonthDayTime(time);
		} else {
			return StringUtils.formatFullDate(time, StringUtils.FormatStyle.CHINESE) + " " + StringUtils.formatTime(time);
		}
	}

	public FeedItemBottomBarViewModel() {
		super();
	}


}
