/*
 * Base for feed items drawn by a left icon-and-text view: it adds a title, a view type and an
 * index to the compound model and keeps a link to the bound view. Binding casts any UI to that
 * view type, stores it, and then hands this model, the old view and the new view to
 * DataBindingUtils.unbindView. release only asks the bound view to refresh itself. Subclasses
 * supply onItemClick.
 */
package com.velrizo.feed.vm.abs;

import android.app.Activity;

import com.velrizo.base.IUI;
import com.velrizo.base.utils.DataBindingUtils;
import com.velrizo.detail.widget.SummaryAttachmentItemView;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.IFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.feed.widget.left.LeftIconTextStyleFeedItemView;
import com.velrizo.models.FeedModel;

public abstract class IconTextStyleFeedItemViewModel extends AbsCompoundFeedItemViewModel {

	private String title;
	@Deprecated
	private SummaryAttachmentItemView attachmentView;
	private LeftIconTextStyleFeedItemView iconTextView;
	private int viewType;
	private int index =0;

	private static final String TAG = "xs[ITStyleFeedIVM]";

	abstract public void onItemClick();

	@Override
	public void bindUi(IUI ui) {
		// Throws ClassCastException if the UI is not a LeftIconTextStyleFeedItemView.
		setIconTextView((LeftIconTextStyleFeedItemView) ui);
	}

	@Override
	public IUI getUi() {
		return getIconTextView();
	}

	public IconTextStyleFeedItemViewModel(FeedModel model, String title, SendState state, FeedItemViewStyle style, ConcreteHandler handler, int viewType, int index) {
		super(model, state, style, handler);
		this.title = title;
		this.viewType = viewType;
		this.index = index;
	}

	public LeftIconTextStyleFeedItemView getIconTextView() {
		return iconTextView;
	}

	public void setIconTextView(LeftIconTextStyleFeedItemView iconTextView) {
		// The previous view is kept so the binding helper receives both it and the new view after
		// the field is replaced.
		LeftIconTextStyleFeedItemView old = this.iconTextView;
		this.iconTextView = iconTextView;
		DataBindingUtils.unbindView(this, old, iconTextView);
	}

	@Override
	public void release() {
		if(getIconTextView() != null){
			getIconTextView().onUiRefresh();
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Needs a bound view; with none, getIconTextView returns null and this throws
	 * NullPointerException.
	 */
	private Activity getActivity(){
		return (Activity) getIconTextView().getAndroidView().getContext();
	}
}
