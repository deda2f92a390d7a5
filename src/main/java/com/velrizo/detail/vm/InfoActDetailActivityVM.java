/*
 * Sets up the detail screen for an info-type activity: a single content view with a title bar
 * showing the event title and no right-hand icon item. After a successful join the screen closes
 * itself.
 */
package com.velrizo.detail.vm;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.detail.activity.DetailActivity;

public class InfoActDetailActivityVM extends ActDetailActivityVM {

    @Override
    protected TopBarItemVM createRightItem() {
        return createRightIconItem();
    }

    @Override
    protected void buildContent() {
        setShowMode(DetailActivity.ShowMode.SINGLE_WITH_TITLE);
    }

    protected TopBarItemVM.TopBarIconItemVM createRightIconItem() {
        return null;
    }

    @Override
    public void onJoinSuccess() {
        getActivity().finish();
        // The activity is asked to finish before this VM releases its resources.
        release();
    }

    @Override
    protected TopBarItemVM.TopBarTextItemVM createTitleItem() {
        return new TopBarItemVM.TopBarTextItemVM(getCalendarEventModel().title, ResUtils.getColor(R.color.text_title), null);
    }
}
