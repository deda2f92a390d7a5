/*
 * Lists the user's contact groups as a RecyclerView of group rows separated by dividers, with a
 * top bar whose add icon and empty view both open group creation. load first builds items from the
 * locally stored groups and then from the server's list, and each source runs through the same
 * background task. That task caches the groups it receives in contactGroups, sorts them and turns
 * them into item view models. It then replaces the shared items list wholesale, so the screen
 * shows whichever result is applied last. onResume repeats the whole load behind a central
 * progress indicator, and the task hides that indicator when it finishes. Clicking a row opens the
 * member-info screen for that group.
 */
package com.velrizo.setting.vm;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrizo.R;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.attendee.vm.abs.AbsMemberInfoViewModel;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.model.ObjectCallback;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.contact.ContactManager;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.setting.activity.CreateGroupActivity;
import com.velrizo.setting.widget.ContactGroupItemView;
import com.velrizo.setting.widget.CreateGroupTextView;
import com.velrizo.setting.widget.include.MyGroupEmptyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyContactGroupActivityVM
        extends BaseListViewModel<ListUI, RecyclerView.Adapter>
{

    /**
     * Resolved once when the class loads and returned on every getBackgroundColor call.
     */
    private final static Integer BG_COLOR = ResUtils.getColor(R.color.bg_gray);

    /**
     * One shared divider instance is inserted between every pair of rows.
     */
    public final static DividerViewModel
            DIVIDER = DividerViewModel.Factory.create(DividerViewModel.Factory.Option.PLAIN_LINE_HALF);

    public static final MyContactGroupActivityVM create() {
        // Starts both loads right away, before any UI is attached; isUiAttached guards the
        // progress indicator for this case.
        return new MyContactGroupActivityVM().initialize();
    }

    protected MyContactGroupActivityVM() {
    }

    protected MyContactGroupActivityVM initialize() {
        this.load();
        return this;
    }

    protected void load() {
        loadLocalGroups();
        loadServerGroups();
    }

    private void loadServerGroups() {
        // On success the server list is handed to a new task rather than built here, so sorting
        // and item building run in the task's background step like the local load.
        ContactManager.getContactGroupsRequest(new ObjectCallback<List<ContactGroupModel>>() {
            @Override
            public void onSuccess2(List<ContactGroupModel> object) {
                final List<ContactGroupModel> data = object;
                new GetContactGroupAsyncTask() {
                    @Override
                    protected List<ContactGroupModel> fetchGroups() {
                        return data;
                    }

                }.execute();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                // A failed server request only logs the error, leaving whatever the local load
                // produced on screen.
                HttpErrorHandler.logError(error);
            }
        });
    }

    protected void refreshGroups()
    {
        // Rebuilds rows from the groups cached by the last task without fetching again; before any
        // task has run it does nothing.
        if(contactGroups != null)
        {
            new GetContactGroupAsyncTask() {
                @Override
                protected List<ContactGroupModel> fetchGroups() {
                    return contactGroups;
                }

            }.execute();
        }
    }

    protected void loadLocalGroups()
    {
        new GetContactGroupAsyncTask() {
            @Override
            protected List<ContactGroupModel> fetchGroups() {
                // Reads groups from ContactManager's local store inside the task's background
                // step.
                return ContactManager.getContactGroups();
            }

        }.execute();
    }

    /**
     * Written from the task's background step and read by refreshGroups; buildItems sorts this
     * same list in place.
     */
    private List<ContactGroupModel> contactGroups;

    @NonNull
    protected List<IViewModel> buildItems(List<ContactGroupModel> groups)
    {
        // Capacity is 2n-1 because n rows need n-1 dividers, so 3 groups need 5 slots; max keeps
        // it at 0 for an empty list. The groups list must be non-null because size is called
        // first.
        List<IViewModel> buffer = new ArrayList(Math.max(groups.size() * 2 - 1, 0));
        Collections.sort(groups, new Comparator<ContactGroupModel>() {
            @Override
            public int compare(ContactGroupModel lhs, ContactGroupModel rhs) {
                // Negating the difference orders by server id from highest to lowest: with ids 3
                // and 7 the result is -(3-7)=4, so 7 sorts ahead of 3.
                return (int) -(lhs.getServerId() - rhs.getServerId());
            }
        });
        for (ContactGroupModel model : groups) {
            ContactGroupItemViewModel itemVM = createItemViewModel(model);
            // A null item view model skips both the row and its divider.
            if (itemVM != null) {
                buffer.add(itemVM);
                buffer.add(DIVIDER);
            }
        }

        if (buffer.size() > 0) {
            // Each row is followed by a divider, so the last entry is always a trailing divider;
            // removing it leaves dividers only between rows.
            if (buffer.get(buffer.size() - 1) instanceof DividerViewModel) {
                buffer.remove(buffer.size() - 1);
            }
        }
        return buffer;
    }

    protected ContactGroupItemViewModel createItemViewModel(ContactGroupModel model) {
        ContactGroupItemViewModel itemVM = ContactGroupItemViewModel.fromGroupModel(model, new OnItemClickListener(model));
        {
            // Every group row shows an arrow as its right icon.
            itemVM.setRightIconStyle(ContactGroupItemView.RightIconStyle.ARROW);
        }
        return itemVM;
    }

    protected void onGroupsLoaded() {

    }

    /**
     * Subclasses supply only fetchGroups; the base class runs it and buildItems in the background
     * step, then applies the result on completion.
     */
    private abstract class GetContactGroupAsyncTask extends DBAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyItems((List) result);
        }

        protected List<IViewModel> loadItems(Object[] params) {
            List<ContactGroupModel> groups = fetchGroups();
            // Caching here lets refreshGroups reuse the latest groups, whether they came from the
            // local store or the server.
            contactGroups = groups;
            return buildItems(groups);
        }

        protected void applyItems(List<IViewModel> buffer) {
            super.onPostExecute(buffer);

            // Clearing before adding means the result replaces the previous rows instead of
            // appending to them.
            items.clear();
            items.addAll(buffer);
            // onGroupsLoaded is an empty hook that subclasses can override to react after items
            // are replaced.
            onGroupsLoaded();
            release();
            // Dismisses the progress shown by onResume; on the initial load no UI may be attached
            // yet, so the call is skipped.
            if (isUiAttached()) {
                getBaseActivity().dismissCentralProgress();
            }
        }

        protected abstract List<ContactGroupModel> fetchGroups();
    }

    private class OnItemClickListener implements View.OnClickListener {
        private ContactGroupModel group;

        public OnItemClickListener(ContactGroupModel group) {
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            // A row built without a group model shows an alert asking the user to refresh and try
            // again instead of opening anything.
            if (this.group == null) {
                InformAlertDialog.show(MyContactGroupActivityVM.this.getHostActivity(),
                        ResUtils.getString(R.string.data_error_plz_refresh_and_try_again));
            } else {
                MyContactGroupActivityVM.this.openGroup(this.group);
            }
        }
    }

    protected void openGroup(final ContactGroupModel model) {
        if (model != null) {

            AbsMemberInfoViewModel viewModel = GroupMemberInfoActivityVM.createForModel(model);
            // When no member-info view model can be built for the group, the list reloads through
            // onResume instead of opening a screen.
            if (viewModel == null) {
                onResume();
            } else {
                MemberInfoActivity.start(getHostActivity(), null, viewModel);
            }
        }
    }

    // TODO: For Demo
    @Deprecated
    private void addDemoItems()
    {
        ContactGroupItemViewModel itemVM1 = new ContactGroupItemViewModel("示例一组"
                                                                        ,"(4人)"
                                                                        ,"张三，Alice，Bob，李四"
                                                                        ,null
                                                                        , null);
        itemVM1.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyContactGroupActivityVM.this.openGroup(null);
            }
        });
        items.add(itemVM1);

        ContactGroupItemViewModel itemVM2 = new ContactGroupItemViewModel("示例二组"
                                                                        ,"(7人)"
                                                                        ,"张三，王五，赵六，钱七，Carol，孙八,孙八,孙八,孙八,孙八"
                                                                        ,new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                ViewUtils.showShortToast("Clicked!");
                                                                            }
                                                                        }
                                                                        , null);
        items.add(itemVM2);
        items.add(new SimpleTextViewModel("创建新群组", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyContactGroupActivityVM.this.openCreateGroup();
            }
        }));

        this.release();
    }

    @Override
    public TopBarViewModel createTopBarViewModel()
    {
        // Built once and reused; the back icon triggers the host activity's back handling, and the
        // add icon opens group creation.
        if(topBarViewModel == null)
        {
            topBarViewModel = new TopBarViewModel();
            // back-view-model
            TopBarItemVM.TopBarIconItemVM backVM =
                    new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyContactGroupActivityVM.this.getHostActivity().onBackPressed();
                        }
                    });
            topBarViewModel.setLeftItem(backVM);
            // title-view-model
            TopBarItemVM.TopBarTextItemVM titleVM =
                    new TopBarItemVM.TopBarTextItemVM("我的群组");
            topBarViewModel.setTitleItem(titleVM);

            // right-view-model
            {
                TopBarItemVM.TopBarIconItemVM addVM =
                        new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_add_group, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyContactGroupActivityVM.this.openCreateGroup();
                            }
                        });
                topBarViewModel.setRightItem(addVM);
            }
        }
        return topBarViewModel;
    }

    @Override
    public void onResume()
    {
        if(isUiAttached())
        {
            // The progress indicator stays up until a load task applies its items, so it is shown
            // only when a UI exists to dismiss it later.
            this.getBaseActivity().showCentralProgress("");
            this.load();
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity) {
        // Maps each item view model class to the view that renders it, so dividers, group rows and
        // SimpleTextViewModel entries each get their own row view.
        Map<Class<? extends IViewModel>, Class<? extends IView>> base2ProxyConcreteViewMap = new HashMap<>();
        base2ProxyConcreteViewMap.put(DividerViewModel.class, DividerView.class);
        base2ProxyConcreteViewMap.put(ContactGroupItemViewModel.class, ContactGroupItemView.class);
        base2ProxyConcreteViewMap.put(SimpleTextViewModel.class, CreateGroupTextView.class);
        // The adapter receives the same items list that the load tasks clear and refill.
        return new MultiTypeAdapter(activity, this.items, base2ProxyConcreteViewMap);
    }

    protected BaseActivity getBaseActivity() {
        return this.getListUi().getBaseActivity();
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        if (isUiAttached()) {
            // The empty view is shown when there are no groups and hidden otherwise.
            if (items.isEmpty()) {
                getListUi().showView();
            } else {
                getListUi().hideView();
            }

        }
    }

    @Override
    public IView createView(Activity activity) {
        // Clicking the empty placeholder opens group creation, the same as the top bar's add icon.
        return new MyGroupEmptyView(activity) {

            @Override
            public void onClick(View v) {
                openCreateGroup();
            }
        };
    }

    public final void openCreateGroup() {
        CreateGroupActivity.start(getBaseActivity());
    }

    @Override
    public Integer getBackgroundColor() {
        return BG_COLOR;
    }
}
