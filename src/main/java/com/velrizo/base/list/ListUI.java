/*
 * Contract a list view model uses to reach its screen: the host activity, an alternate view to
 * set, show or hide, and whether the screen is ready.
 */
package com.velrizo.base.list;

import android.app.Activity;

import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IView;

public interface ListUI<T extends BaseListViewModel> extends IUI<T> {

    BaseActivity getBaseActivity();

    Activity getActivity2();

    void setCurrentView(IView view);

    void showView();

    void hideView();

    boolean isActivityReady();
}
