/*
 * Drives one paged list of an official account's activities of a single ActType, turning each
 * loaded ActInstance into an item view model for a multi-type adapter. create links a new
 * OfficialAccountListModel to this view model. Binding the first fragment loads page one, and the
 * adapter's load-more hook asks for the next page. onDataLoaded, onLoadError, finishLoadMore and
 * updateDetails apply results; all of them except finishLoadMore do nothing once the fragment is
 * no longer attached and ready. release redraws the fragment here rather than freeing anything.
 */
package com.velrizo.officialaccount.vm;

import android.support.annotation.NonNull;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.base.widget.listview.PageLoadingListMultiTypeListAdapter;
import com.velrizo.models.ActInstance;
import com.velrizo.models.OfficialAccount;
import com.velrizo.officialaccount.fragment.OfficialAccountActListFragment;
import com.velrizo.officialaccount.model.OfficialAccountListModel;
import com.velrizo.officialaccount.widget.ActItemInOfficialAccountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OfficialAccountActListFVM implements IViewModel {

    /**
     * The list handed to the adapter when it is built. onDataLoaded fills it, and release redraws
     * it.
     */
    private List<IViewModel> items = new ArrayList<>();
    protected PageLoadingListMultiTypeListAdapter adapter;

    private OfficialAccountActListFragment fragment;
    private OfficialAccountListModel listModel;
    private ActManager.ActType actType;
    private OfficialAccountActivityVM activityVM;

    public static OfficialAccountActListFVM create(OfficialAccount account, ActManager.ActType actType, OfficialAccountActivityVM avm) {
        OfficialAccountActListFVM vm = new OfficialAccountActListFVM();
        OfficialAccountListModel listModel = new OfficialAccountListModel(vm, account);
        vm.setListModel(listModel);
        vm.setActType(actType);
        vm.setActivityVM(avm);
        return vm;
    }

    private OfficialAccountActListFVM() {}

    @Override
    public void bindUi(IUI ui) {
        setFragment((OfficialAccountActListFragment) ui);
    }

    @Override
    public IUI getUi() {
        return getFragment();
    }

    private void initAdapter() {
        Map map = new HashMap<>();
        // Maps each item view model class to the view class that draws it. Only activity items are
        // registered.
        map.put(ActItemInOfficialAccountViewModel.class, ActItemInOfficialAccountView.class);

        // This anonymous subclass ties load-more to this view model's next-page request and
        // supplies the "all activities shown" hint for the end of the list.
        adapter = new PageLoadingListMultiTypeListAdapter(getActivity(), items, map) {
            @Override
            public void onLoadMore() {
                OfficialAccountActListFVM.this.loadData();
            }

            @NonNull
            @Override
            public NoMoreTextHintViewModel getNoMoreHintViewModel() {
                return new NoMoreTextHintViewModel("已显示全部活动");
            }
        };
    }

    /**
     * Shows the central progress, resets the model to its first page, then loads. onDataLoaded or
     * onLoadError hides the progress again if the fragment is still attached.
     */
    private void loadFirstPage() {
        getActivity().showCentralProgress("");
        getListModel().resetPage();
        loadData();
    }

    private void loadData() {
        getListModel().loadNextPage(actType);
    }

    public void onDataLoaded(List<ActInstance> actList, boolean isFirstPage) {
        if (isFragmentAttached()) {
            //清空数据
            if (isFirstPage) {
                items.clear();
                release();
            }
            getAdapter().resetLoading();

            for (ActInstance instance : actList) {
                ActItemInOfficialAccountViewModel vm = ActItemInOfficialAccountViewModel.fromInstance(instance);
                items.add(vm);
            }

            // Redraws once the new items are in, then hides the progress that loadFirstPage
            // showed.
            release();
            getActivity().dismissCentralProgress();
        }
    }

    public void finishLoadMore() {
        getAdapter().finishLoading();
    }

    private boolean isFragmentAttached() {
        // Both the fragment and its activity must be ready. Results that arrive after either has
        // gone away are dropped.
        return getFragment() != null && getFragment().isActivityReady();
    }

    public void onLoadError(String errorMsg) {
        if (isFragmentAttached()) {
            getActivity().dismissCentralProgress();
            ViewUtils.showShortToast(ResUtils.getString(R.string.opration_failed__please_check_your_network));
        }
    }

    public void setFragment(OfficialAccountActListFragment fragment) {
        OfficialAccountActListFragment old = this.fragment;
        // The field is set before loadFirstPage runs, because that call reaches the activity
        // through getFragment.
        this.fragment = fragment;

        // Only binding onto an empty slot starts a load, so replacing one fragment with another
        // keeps the current list. Setting null and then a fragment loads again.
        if (old == null) {
            loadFirstPage();
        }
    }

    public OfficialAccountActListFragment getFragment() {
        return fragment;
    }

    @Override
    public void release() {
        if (fragment != null) {
            fragment.onUiRefresh();
        }
    }

    private void setListModel(OfficialAccountListModel listModel) {
        this.listModel = listModel;
    }

    public OfficialAccountListModel getListModel() {
        return listModel;
    }

    public void setActivityVM(OfficialAccountActivityVM activityVM) {
        this.activityVM = activityVM;
    }

    public ActManager.ActType getActType() {
        return actType;
    }

    public void setActType(ActManager.ActType actType) {
        this.actType = actType;
    }

    public PageLoadingListMultiTypeListAdapter getAdapter() {
        // Built lazily on first use. It needs a bound fragment, because the adapter is created
        // with that fragment's activity.
        if (adapter == null) {
            initAdapter();
        }
        return adapter;
    }

    private BaseActivity getActivity() {
        return getFragment().getBaseActivity();
    }

    public void updateCount() {
        // Passes the model the list type and the number of items now held; with 20 items shown, it
        // asks with 20.
        getListModel().loadInstances(actType, items.size());
    }

    public void updateDetails(Map<Long, JSONObject> map) {
        if (isFragmentAttached()) {
            if (map.isEmpty()) {
                return;
            }

            // Indexes the shown items by activity id. If two items share an id, the later one
            // overwrites the earlier, so only the later one is updated.
            Map<Long, ActItemInOfficialAccountViewModel> aid2vm = new HashMap<>();
            for (IViewModel viewModel : items) {
                if (viewModel instanceof ActItemInOfficialAccountViewModel) {
                    ActItemInOfficialAccountViewModel vm = (ActItemInOfficialAccountViewModel) viewModel;
                    ActInstance instance = vm.getActInstance();
                    aid2vm.put(instance.getActivityId(), vm);
                }
            }

            ActItemInOfficialAccountViewModel vm;
            // Entries whose id matches no shown item are skipped. A match has its ActInstance
            // refilled in place from the JSON.
            for (Map.Entry<Long, JSONObject> entry : map.entrySet()) {
                vm = aid2vm.get(entry.getKey());
                if (vm != null) {
                    vm.getActInstance().fillFromJson(entry.getValue());
                }
            }
        }
    }

}
