/*
 * A list screen for shared calendar details that can also pop up a share panel and a titled bottom
 * list panel. start() stores the view model in CentralDataPivot and passes only its token in the
 * Intent. Each panel is created on first use and then reused, with every call binding the given
 * view model before showing it.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Intent;

import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.detail.vm.BiFormatSharePanelViewModel;
import com.velrizo.detail.widget.BiFormatSharePanel;
import com.velrizo.moment.vm.abs.AbsWithTitleBottomListPanelVM;
import com.velrizo.moment.widget.WithTitleBottomListPanel;
import com.velrizo.setting.vm.SharedCalendarDetailActivityVM;

public class SharedCalendarDetailActivity extends BaseListActivity {

	private BiFormatSharePanel sharePanel;
	private WithTitleBottomListPanel bottomListPanel;

	public static void start(Activity activity, SharedCalendarDetailActivityVM vm) {
		Intent intent = new Intent(activity, SharedCalendarDetailActivity.class);
		intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(vm));
		activity.startActivity(intent);
	}

	public void showSharePanel(BiFormatSharePanelViewModel vm) {
		// Built only once; later calls rebind the same panel instead of creating a new one.
		if(sharePanel == null){
			sharePanel = new BiFormatSharePanel(getActivity2());
		}
		sharePanel.bindViewModel(vm);
		sharePanel.show();
	}

	public void showBottomListPanel(AbsWithTitleBottomListPanelVM vm) {

		if (bottomListPanel == null) {
			bottomListPanel = new WithTitleBottomListPanel(getActivity2());
		}

		bottomListPanel.bindViewModel(vm);
		bottomListPanel.show();
	}

	/**
	 * Does nothing if the bottom panel has never been shown.
	 */
	public void dismissBottomListPanel() {
		if (bottomListPanel != null) {
			bottomListPanel.dismiss();
		}
	}
}
