/*
 * Base for the member info screen hosted by MemberInfoActivity. Subclasses fill items with member,
 * sign and other view models, fill textItems with info rows, and implement loading, refreshing,
 * the title and the top bar. Items are shown through a MultiTypeAdapter that maps event and group
 * member models to grid cells and sign models to plus/minus cells. A DetailActivityVM can be
 * attached with setDetailVm for subclasses to read.
 */
package com.velrizo.attendee.vm.abs;

import android.app.Activity;
import android.content.Intent;

import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.attendee.vm.EventMemberItemViewModel;
import com.velrizo.attendee.vm.GroupMemberItemViewModel;
import com.velrizo.attendee.vm.GroupTextInfoViewModel;
import com.velrizo.attendee.vm.SignItemViewModel;
import com.velrizo.attendee.widget.MemberGridItemView;
import com.velrizo.attendee.widget.MemberGridSignItemView;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IViewModel;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.detail.vm.abs.DetailActivityVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbsMemberInfoViewModel extends IViewModelDefault<MemberInfoActivity> {
    /**
     * This final list is passed by reference to the adapter when the adapter is built; clearItems
     * and subclass edits work on this same instance.
     */
    protected final List<IViewModel> items = new ArrayList<>();
    protected final List<GroupTextInfoViewModel> textItems = new ArrayList<>();
    protected static final int SPAN_COUNT = 16;

    protected MultiTypeAdapter adapter;
    private DetailActivityVM detailVm;

    public void setDetailVm(DetailActivityVM detailVm) {
        this.detailVm = detailVm;
    }

    public DetailActivityVM getDetailVm() {
        return detailVm;
    }

    public List<GroupTextInfoViewModel> getTextItems() {
        return textItems;
    }

    private void initAdapter() {
        HashMap<Class, Class> map = new HashMap<>();
        map.put(EventMemberItemViewModel.class, MemberGridItemView.class);
        map.put(GroupMemberItemViewModel.class, MemberGridItemView.class);
        map.put(SignItemViewModel.class, MemberGridSignItemView.class);
        // Passes the bound UI from getUi(), so getAdapter should be called only once this view
        // model has its MemberInfoActivity.
        adapter = new MultiTypeAdapter(getUi(), items, map);
    }

    public MultiTypeAdapter getAdapter() {
        // The adapter is built on the first call and reused after that, so its model-to-view map
        // is fixed from then on.
        if(adapter==null) {
            initAdapter();
        }
        return adapter;
    }

    protected void clearItems() {
        items.clear();
    }

    protected Activity getActivity() {
        return getUi().getActivity2();
    }

    protected BaseActivity getBaseActivity() {
        return getUi();
    }

    /**
     * The lifecycle hooks are empty here; subclasses override the ones they need.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {
    }

    public abstract List<IViewModel> getItems();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract int getCount();

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract void loadData();

    public abstract void refreshData();

    public abstract TopBarViewModel getTopBar();

    public abstract void refresh();
}
