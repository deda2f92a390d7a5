package com.velrizo.message.fragment;

import com.velrizo.base.list.BaseListFragment;
import com.velrizo.message.vm.MessagesFragmentViewModel;

/**
 * 消息列表
 */
public class MessagesFragment <T extends MessagesFragmentViewModel> extends BaseListFragment<T> {

  	private static final String TAG = "MessageFragment";

	@Override
	public void bindViewModel(T viewModel) {

        super.bindViewModel(viewModel);


    }

	/**
	 * Reloads each time the fragment is shown again. Hide and show do not rerun view creation.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			onUiRefresh();
		}
	}
    /**
     * Asks the current view model's message model to reload its messages; no model is bound.
     */
    public void reloadMessages(){
        T vm = (T) getViewModel();
        vm.getMessageModel().reloadMessages();
    }


}
