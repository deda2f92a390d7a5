/*
 * Contract that feed item view models fulfil over their bound UI type: send state, view style,
 * item type, model and refresh. ConcreteHandler gathers the user actions a host must handle, from
 * comments and reposts to love toggles. TipStateProvider answers whether the tip is shown, which
 * FeedItemBottomBarViewModel reads while binding.
 */
package com.velrizo.feed.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.ChoicesDialog;
import com.velrizo.feed.SendState;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.models.FeedModel;

public interface IFeedItemViewModel<T extends IUI> extends IViewModel<T> {
	public interface ConcreteHandler {
		void onEntryUpdated(String url, String text, long newHeight);

		void onCommentClicked(FeedModel model);
		
		void onRepostClicked(FeedModel model);

		void onMoreClicked(FeedModel model, IFeedItemViewModel feedViewModel);

		void onDetailClicked(FeedModel model);

		void onChoiceSelected(ChoicesDialog.ChoiceViewModel choiceViewModel);

		void onLoveToggled(FeedModel model, FeedItemBottomBarViewModel loveStatusViewModel);
	}
	
	public interface TipStateProvider {
		boolean isTipShown();
	}
	
	void setSendState(SendState sendState);

	SendState getSendState();

	FeedItemViewStyle getViewStyle();

	void refresh();
	
	int getItemType();
	
	void setTipStateProvider(TipStateProvider tipShown);

	FeedModel getModel();
}
