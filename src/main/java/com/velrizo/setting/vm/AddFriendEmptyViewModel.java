/*
 * Binds an AddFriendEmptyView and, on release, asks it to refresh through onUiRefresh; release
 * does nothing while no view is bound. bindUi throws ClassCastException for any other UI type.
 */
package com.velrizo.setting.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.setting.widget.AddFriendEmptyView;

public class AddFriendEmptyViewModel implements IViewModel {

    private AddFriendEmptyView view;

    @Override
    public void bindUi(IUI ui) {
        setView((AddFriendEmptyView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public void setView(AddFriendEmptyView view) {
        this.view = view;
    }

    public AddFriendEmptyView getView() {
        return view;
    }

    @Override
    public void release() {
        if (view != null) {
            view.onUiRefresh();
        }
    }
}
