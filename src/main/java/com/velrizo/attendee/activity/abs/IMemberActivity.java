/*
 * Contract a member screen offers its view model: show a message, refresh members, expose its
 * BaseActivity.
 */
package com.velrizo.attendee.activity.abs;

import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.IViewModel;

public interface IMemberActivity<T extends IViewModel> extends IActivity<T> {

    public void showMessage(String msg);

    public void refreshMembers();

    public BaseActivity getActivity();
}
