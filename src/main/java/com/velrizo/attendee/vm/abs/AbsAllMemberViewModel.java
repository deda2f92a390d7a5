/*
 * Base for paged all-members list screens. It builds a top bar with a back button and a title that
 * shows the member count, supplies the end-of-list hint, and maps both event and group member item
 * models to the same list row view. Subclasses supply the count through getMemberCount and the
 * loading through the paged base class.
 */
package com.velrizo.attendee.vm.abs;

import android.view.View;

import com.velrizo.R;
import com.velrizo.attendee.model.AllMemberResponse;
import com.velrizo.attendee.vm.EventMemberItemViewModel;
import com.velrizo.attendee.vm.GroupMemberItemViewModel;
import com.velrizo.attendee.widget.MemberListItemView;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;

import java.util.HashMap;
import java.util.Map;

public abstract class
        AbsAllMemberViewModel<T> extends BasePageLoadingListViewModel<AllMemberResponse<T>, BaseListActivity> {
    private TopBarItemVM.TopBarTextItemVM titleItem;
    public TopBarViewModel topBar;

    /**
     * Starts at -1 so the first updateTitle call always writes the title, unless getMemberCount
     * itself returns -1.
     */
    private int lastMemberCount = -1;

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // The bar is built once and then reused; later calls only refresh the title text.
        if(topBar == null) {
            topBar = new TopBarViewModel();
            TopBarItemVM.TopBarIconItemVM backItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListUi().getActivity2().onBackPressed();
                }
            });
            topBar.setLeftItem(backItem);
            titleItem = new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.all_member));
            topBar.setTitleItem(titleItem);
        }

        updateTitle();

        return topBar;
    }

    /**
     * Needs titleItem, which createTopBarViewModel creates, so it must run after that. The text is
     * rewritten only when the count changes: 12 followed by 12 leaves it alone, while a later 13
     * sets 全部成员(13).
     */
    protected void updateTitle() {
        int count = getMemberCount();
        if(count != lastMemberCount) {
            lastMemberCount = count;
            titleItem.setText("全部成员(" + count + ")");
        }
    }

    public abstract int getMemberCount();

    @Override
    public void onResume() {
    }

    @Override
    protected NoMoreTextHintViewModel createNoMoreHint() {
        return new NoMoreTextHintViewModel("已显示全部成员");
    }

    @Override
    protected Map<Class, Class> createItemViewMap() {
        Map<Class,Class> map = new HashMap<>();
        map.put(EventMemberItemViewModel.class, MemberListItemView.class);
        map.put(GroupMemberItemViewModel.class, MemberListItemView.class);

        return map;
    }
}
