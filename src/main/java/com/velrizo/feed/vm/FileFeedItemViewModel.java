/*
 * Feed item for a shared file. create picks the icon resource from the item text through
 * FileUtils.getFileIconResId and passes the constant flags value 0 to the icon-and-text base. Taps
 * go to a file-specific handler that is separate from the general item handler.
 */
package com.velrizo.feed.vm;

import com.velrizo.base.utils.FileUtils;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.abs.IconTextStyleFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.models.FeedModel;

public class FileFeedItemViewModel extends IconTextStyleFeedItemViewModel {
	private static final String TAG = "xs[FileFeedItemVM]";

	private static final int flags = 0;
	private FileFeedItemViewModel.ConcreteHandler concreteHandler;

	public interface ConcreteHandler {
		void onFileClicked(FileFeedItemViewModel fileItemViewModel, FeedModel model);
	}

	private FileFeedItemViewModel(FeedModel model, String text, SendState sendState, FeedItemViewStyle style, IFeedItemViewModel.ConcreteHandler handler, 
			FileFeedItemViewModel.ConcreteHandler concreteHandler, int relResId, int flags) {
		super(model, text, sendState, style, handler, relResId, flags);
		this.concreteHandler = concreteHandler;
	}
	
	public static FileFeedItemViewModel create(FeedModel model, String text, SendState sendState, FeedItemViewStyle style,
			IFeedItemViewModel.ConcreteHandler handler, FileFeedItemViewModel.ConcreteHandler concreteHandler) {
		return new FileFeedItemViewModel(model, text, sendState, style, handler, concreteHandler,
				FileUtils.getFileIconResId(text), flags);
	}

	@Override
	public void onItemClick() {
		notifyFileClicked();
	}
	
	/**
	 * With no file handler set, a tap does nothing.
	 */
	private void notifyFileClicked() {
		if (concreteHandler != null) {
			concreteHandler.onFileClicked(this, getModel());
		}
	}

}
