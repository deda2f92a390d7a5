/*
 * Wraps a text feed item view model that holds the feed data and send state, and forwards to it
 * for model, send state, refresh, tip state and bottom bar. The wrapped text model starts hidden
 * and becomes visible only when the item is expanded. The item type reported to the list is a day
 * index parsed from the model's time, so items on the same day report the same type.
 */
package com.velrizo.feed.vm.abs;

import com.velrizo.base.IUI;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.FeedItemBottomBarViewModel;
import com.velrizo.feed.vm.IFeedItemViewModel;
import com.velrizo.feed.vm.TextFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.models.FeedModel;

public abstract class AbsCompoundFeedItemViewModel<T extends IUI> implements IFeedItemViewModel<T>{

	private TextFeedItemViewModel textViewModel;
	private FeedItemViewStyle style = null;
	private boolean expanded = false;
	private int time;

	public AbsCompoundFeedItemViewModel(FeedModel model, SendState state, FeedItemViewStyle style, ConcreteHandler handler) {
		this.style = style;
		// The text view model gets this object as well as the shared style, and its state backs
		// every forwarding method below; only setExpanded checks it for null.
		textViewModel = new TextFeedItemViewModel(model, state, this.style, false, handler, this);
		textViewModel.setVisible(false);
		// Day index of the item's time, kept for getItemType.
		time = DateTimeUtils.parseDayIndex(model.getTime());
	}

	public final boolean isExpanded(){
		return expanded;
	};

	/**
	 * The flag is stored even when there is no text model, and visibility follows it only while
	 * one exists.
	 */
	public final void setExpanded(boolean expanded){
		if(textViewModel != null){
			textViewModel.setVisible(expanded);
		}
		this.expanded = expanded;
	};

	@Override
	public final SendState getSendState() {
		return textViewModel.getSendState();
	}

	@Override
	public final FeedItemViewStyle getViewStyle() {
		return style;
	}

	@Override
	public final void refresh() {
		textViewModel.refresh();
	}

	@Override
	public final FeedModel getModel(){
		return textViewModel.getModel();
	}

	@Override
	public final void setSendState(SendState state) {
		textViewModel.setSendState(state);
	}

	public final TextFeedItemViewModel getTextViewModel() {
		return textViewModel;
	}

	/**
	 * The new text model is not made to match the expanded flag; it keeps whatever visibility it
	 * already had.
	 */
	public final void setTextViewModel(TextFeedItemViewModel textViewModel) {
		this.textViewModel = textViewModel;
	}

	public final FeedItemBottomBarViewModel getBottomBarViewModel(){
		return textViewModel.getBottomBarViewModel();
	}

	public final boolean isBottomBarStyle(){
		return style == FeedItemViewStyle.BOTTOM_BAR;
	}

	@Override
	public final void setTipStateProvider(TipStateProvider tipStateProvider) {
		textViewModel.setTipStateProvider(tipStateProvider);
	}

	/**
	 * The day index parsed in the constructor serves as the item type.
	 */
	@Override
	public final int getItemType() {
		return time;
	}


}
