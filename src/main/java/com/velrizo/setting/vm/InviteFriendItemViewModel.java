/*
 * Item view model for one invite row, holding resource ids for the icon, title and description
 * together with a click listener. Title and description are resolved from resources on each call.
 * bindUi casts the given IUI to InviteFriendItemView, so binding it to any other view type throws
 * ClassCastException. release() asks the bound view, if there is one, to refresh.
 */
package com.velrizo.setting.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.setting.widget.InviteFriendItemView;

public class InviteFriendItemViewModel implements IViewModel {
	private int iconRes;
	private int titleRes;
	private int descRes;
	private View.OnClickListener clickListener;

	@Override
	public void bindUi(IUI ui) {
		this.setView((InviteFriendItemView)ui);
	}

	@Override
	public IUI getUi() {
		return getView();
	}

	public InviteFriendItemViewModel(int iconRes, int titleRes, int descRes, View.OnClickListener clickListener) {
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.descRes = descRes;
		this.clickListener = clickListener;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getTitle() {
		return ResUtils.getString(titleRes);
	}

	public String getDesc() {
		return ResUtils.getString(descRes);
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * Null until bindUi or setView is called, and release() does nothing in that case.
	 */
	private InviteFriendItemView itemView;

	public void setView(InviteFriendItemView itemView) {
		this.itemView = itemView;
	}

	public InviteFriendItemView getView() {
		return itemView;
	}

	@Override
	public void release() {
		if (itemView != null) {
			itemView.onUiRefresh();
		}
	}
}
