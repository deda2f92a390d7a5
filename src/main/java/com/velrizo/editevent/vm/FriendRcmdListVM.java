/*
 * Builds the participant picker list: a group-selection header, an optional section of contact
 * groups and a section of contact members, all held in one items list that feeds a multi-type
 * RecyclerView adapter. Members, the selected ids and search come from an AddParticipantFragmentVM
 * created in the constructor. Groups come from a SelectContactGroupActivityVM that is built
 * lazily. Text changes either restore the recent/all-contacts view or run a search, and member
 * changes rebuild items and apply a DiffUtil result to the adapter. Building the group model
 * registers a local broadcast receiver, which unregisterGroupReceiver undoes.
 */
package com.velrizo.editevent.vm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.velrizo.account.AccountManager;
import com.velrizo.attendee.vm.ContactMemberItemViewModel;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.attendee.widget.MemberListItemView;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.fp.ElementFilter;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CollectionUtils;
import com.velrizo.base.utils.LibApplicationUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.editevent.fragment.abs.IAddParticipantFragment;
import com.velrizo.editevent.widget.SelectAGroupItemView;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.setting.vm.ContactGroupItemViewModel;
import com.velrizo.setting.widget.ContactGroupItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 显示所有的好友列表或者其中部分好友（经过关键字过滤后的好友）的成员选择列表，此外拥有固定的{@link SelectAGroupItemViewModel 选择一个群组}
 * <p>
 * 调用{@link #refreshWithoutSearch()}时，优先展示最近的联系人，没有则展示所有联系人；
 * 当通过搜索框输入参与人的时候，显示的则是所有的列表数据中搜索结果。
 */
public class FriendRcmdListVM extends IRcmdListVM {

    private static final boolean LOGGABLE = true;
    private static final String TAG = "FriendRcmdListVM";
    private RecyclerView.Adapter adapter;
    private AddParticipantFragmentVM addParticipantVM;
    private SelectContactGroupActivityVM selectGroupVM;
    /**
     * The adapter's data; rebuildItems clears and refills it, so refreshList copies it first.
     */
    private List<IViewModel> items = new ArrayList<>();
    /**
     * While true, the text listener ignores all input; it changes only through setInSearch.
     */
    private boolean inSearch;

    /**
     * Header row. Its class is this anonymous subclass, which is why getAdapter keys the view
     * mapping on selectGroupItemVM.getClass(). Tapping opens the group selection screen with the
     * shared group model, and toggling the check rebuilds the list so the group section appears or
     * disappears.
     */
    private final SelectAGroupItemViewModel selectGroupItemVM = new SelectAGroupItemViewModel() {
        @Override
        public void select() {
            BaseListActivity.startActivity2(FriendRcmdListVM.this.getActivity(), FriendRcmdListVM.this.getSelectGroupVM());
        }

        @Override
        public void onCheckedChanged(boolean checked) {
            FriendRcmdListVM.this.refreshList();
        }
    };

    /**
     * 展示的联系人Items列表
     */
    private final List<MemberItemViewModel> memberItems = new ArrayList<>();

    /**
     * 第一次需要在成员列表上面显示，切换过滤结果时，消失掉此部分
     */
    private boolean useGroupSection = true;

    /**
     * The same divider instances are reused on every rebuild, so DiffUtil matches them by identity
     * and keeps their rows.
     */
    public DividerViewModel topDivider = DividerViewModel.Factory.create(DividerViewModel.Factory.Option.PLAIN_LINE_HALF);
    public DividerViewModel bottomDivider = DividerViewModel.Factory.create(DividerViewModel.Factory.Option.PLAIN_LINE_HALF);

    /**
     * Insertion-ordered: listeners run in the order they were added, and adding the same listener
     * twice has no effect.
     */
    private Set<OnMemberClickListener> memberClickListeners = new LinkedHashSet<>(3);

    public FriendRcmdListVM(IAddParticipantFragment delegate) {
        // Order matters: rebuildItems calls getSelectGroupVM, which builds its group model from
        // getAddParticipantVM, so the participant model must exist first; this first rebuild also
        // registers the group receiver.
        initParticipantVM(delegate);
        initListeners();
        rebuildItems();
    }

    private void rebuildItems() {
        items.clear();
        if (selectGroupItemVM != null && useGroupSection) {
            // Called on each rebuild, which also builds the group model and registers its receiver
            // the first time.
            List<IViewModel> itemVMs = getSelectGroupVM().getGroupViewModels();

            boolean hasContactGroup = !itemVMs.isEmpty();

            //update selectGroupItem title
            selectGroupItemVM.setTitle(hasContactGroup ? "选择一个群组" : "创建一个群组");

            //update selectGroupItem checked state - not checked as default
            if (!hasContactGroup) {
                // Without groups, checked is reset to null. With groups, the user's existing
                // choice is kept and false is filled in only when it is unset.
                selectGroupItemVM.setChecked(null);
            } else if (selectGroupItemVM.getChecked() == null) {
                selectGroupItemVM.setChecked(false);
            }

            /*
            1st-item :: page header's selectionBox
             */
            items.add(selectGroupItemVM);
            items.add(topDivider);

            /*
            2nd section :: Group section
             */
            if (selectGroupItemVM.getChecked() == Boolean.TRUE) {
                // Only an explicit TRUE adds the groups; null and false both skip them. Example:
                // with 2 groups checked and 3 members, items is header, top divider, 2 groups,
                // bottom divider and 3 members, 8 in all; unchecked it is 5; with useGroupSection
                // false it is 3.
                items.addAll(itemVMs);
                items.add(bottomDivider);
            }
        }

        /*
        3rd section :: Member section
         */
        items.addAll(memberItems);
    }

    public void initListeners() {
        //把我们内置处理有关联系人信息的监听器加注进来
        addMemberClickListener(new OnMemberClickListener() {
            @Override
            public void onMemberClick(ContactEntityWrapper wrapper) {
                // Members in the INVALID or SELECTED state must not reach this listener; it throws
                // IllegalArgumentException for them. Any other state goes to selectWrapper, and
                // the selection UI refreshes only when that call returns true.
                switch (wrapper.getSelectedState()) {
                    case INVALID:
                    case SELECTED:
                        throw new IllegalArgumentException();
                    default:
                        if (FriendRcmdListVM.this.getAddParticipantVM().selectWrapper(wrapper, true)) {
                            FriendRcmdListVM.this.getAddParticipantVM().getUi().refreshSelection(0L);
                        }
                        break;
                }

            }
        });

        textChangedListener = new IRcmdListVM.TextChangedListener() {
            public String lastText;

            @Override
            public void onTextChanged(String text) {
                if (FriendRcmdListVM.this.isInSearch()) {
                    return;
                }

                // Empty text always resets to the default list, even after empty text. A non-empty
                // text equal to lastText is skipped and leaves lastText as it was. Example: "a",
                // "ab", "ab", "" runs search("a"), search("ab"), nothing, then the reset.
                if (TextUtils.isEmpty(text)) {
                    refreshWithoutSearch();
                } else {
                    if (text.equals(lastText)) {
                        return;
                    }
                    searchMembers(text);
                }

                // Recorded only after a search or reset has run; nothing is recorded while
                // inSearch is true.
                lastText = text;
            }
        };

    }

    @Override
    public void release() {
        if (getListUi() != null) {
            // Only notifies the adapter, creating it first if needed; listeners and the group
            // receiver stay registered.
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Stays null until a list UI exists; refreshList still rebuilds items but skips the diff
        // until then.
        if (adapter == null && getListUi() != null) {
            Map viewMapping = new HashMap<>();
            viewMapping.put(ContactMemberItemViewModel.class, MemberListItemView.class);
            viewMapping.put(selectGroupItemVM.getClass(), SelectAGroupItemView.class);
            viewMapping.put(DividerViewModel.class, DividerView.class);
            viewMapping.put(ContactGroupItemViewModel.class, ContactGroupItemView.class);
            adapter = new MultiTypeAdapter<>(getListUi().getContext(), items, viewMapping);
        }
        return adapter;
    }

    /**
     * 加注用户选择事件到当前的视图上
     */
    public void addMemberClickListener(OnMemberClickListener listener) {
        memberClickListeners.add(listener);
    }

    public boolean isInSearch() {
        return inSearch;
    }

    /**
     * 过滤已经选择的用户
     */
    private ElementFilter<ContactEntityWrapper> createExistingMemberFilter() {
        return new ElementFilter<ContactEntityWrapper>() {
            // 创建过滤器时取一次已选中的ID
            Set<Long> existingMemberIds = FriendRcmdListVM.this.getAddParticipantVM().getSelectedIds();

            @Override
            public boolean accept(ContactEntityWrapper wrapper) {
                //已经选择的用户不能够被选择。
                return !existingMemberIds.contains(wrapper.getEntity().getServerId());
            }
        };
    }

    /**
     * 列表数据切换到最近联系人列表，没有最近数据时切换到通讯录联系人列表。
     */
    private void refreshWithoutSearch() {
        // Example: when no recent wrapper survives filtering and 4 of 6 contacts are selected, the
        // other 2 are shown; when all 6 are selected, showParticipants lists all 6.
        useGroupSection = true;
        List<ContactEntityWrapper> wrappersToShow;
        ElementFilter<ContactEntityWrapper> filter = createExistingMemberFilter();
        //优先检索最近的数据。
        wrappersToShow = CollectionUtils.filter(getAddParticipantVM().getRecentWrappers(), filter);
        if (wrappersToShow.size() > 0) {
            showMembers(wrappersToShow);
        } else {//其次是数据源列表
            wrappersToShow = CollectionUtils.filter(getAddParticipantVM().getContactWrappers(), filter);
            if (wrappersToShow.isEmpty()) {
                // The fallback lists every contact wrapper unfiltered, with no click listener,
                // rather than showing the empty view.
                showParticipants();
            } else {
                showMembers(wrappersToShow);
            }
        }
    }

    /**
     * 在所有的成员中搜索，不能包含已经被选中的成员ID
     */
    private void searchMembers(@NonNull String query) {
        // Search results are shown without the header and group rows.
        useGroupSection = false;
        ElementFilter<ContactEntityWrapper> filter = createExistingMemberFilter();
        // The empty view appears only when no selectable contact exists at all; a query with no
        // matches calls showMembers with an empty list, which leaves the list visible but with no
        // rows.
        if (CollectionUtils.filter(getAddParticipantVM().getContactWrappers(), filter).isEmpty()) {
            showEmptyView();
        } else {
            showMembers(CollectionUtils.filter(getAddParticipantVM().search(query), filter));
        }
    }

    /**
     * Show the given member wrappers
     *
     * @param memberWrappers filtered list of contact memberWrappers
     */
    public void showMembers(List<ContactEntityWrapper> memberWrappers) {
        // getListUi() is dereferenced without a null check, so a list UI must be attached.
        hideEmptyView();

        getListUi().setListVisibility(View.VISIBLE);
        memberItems.clear();
        for (final ContactEntityWrapper wrapper : memberWrappers) {
            // 点击后回调到所有注册的{@link #memberClickListeners}
            MemberItemViewModel viewModel = ContactMemberItemViewModel.createForContact(wrapper, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnMemberClickListener clickListener : FriendRcmdListVM.this.memberClickListeners) {
                        clickListener.onMemberClick(wrapper);
                    }
                }
            }, false);

            memberItems.add(viewModel);
        }
        refreshList();
    }

    public void refreshList() {
        // The copy is taken before rebuildItems clears items, so DiffUtil has the old list to
        // compare against.
        final List<IViewModel> oldItems = new ArrayList<>(items);
        rebuildItems();
        final RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            // The false argument turns off move detection.
            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                private final List<IViewModel> newItems = FriendRcmdListVM.this.items;

                @Override
                public int getOldListSize() {
                    return oldItems.size();
                }

                @Override
                public int getNewListSize() {
                    return newItems.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    IViewModel lastItem = oldItems.get(oldItemPosition);
                    IViewModel newItem = newItems.get(newItemPosition);

                    // Identical instances are the same item: the header, the dividers and reused
                    // group models.
                    if (lastItem == newItem) {
                        return true;
                    }

                    // 只对分组ItemVM进行对比
                    if (lastItem.getClass() != ContactGroupItemViewModel.class
                            || newItem.getClass() != ContactGroupItemViewModel.class) {
                        return false;
                    }

                    ContactGroupItemViewModel lastVM = (ContactGroupItemViewModel) lastItem;
                    ContactGroupItemViewModel newVM = (ContactGroupItemViewModel) newItem;

                    return lastVM == newVM
                            || lastVM.getGroupModel() == newVM.getGroupModel()
                            || lastVM.getGroupModel().getServerId() == newVM.getGroupModel().getServerId();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

                    IViewModel lastItem = oldItems.get(oldItemPosition);
                    IViewModel newItem = newItems.get(newItemPosition);

                    if (lastItem == FriendRcmdListVM.this.selectGroupItemVM) {
                        // Returning false makes DiffUtil rebind the header on every refresh,
                        // picking up title and check changes made in place on the same instance.
                        return false; //the first item is always treated as changed
                    }
                    if (lastItem.getClass() == ContactMemberItemViewModel.class && newItem.getClass() == ContactMemberItemViewModel.class) {
                        ContactMemberItemViewModel lastVM = (ContactMemberItemViewModel) lastItem;
                        ContactMemberItemViewModel newVM = (ContactMemberItemViewModel) newItem;
                        return lastVM.isSelectable() == newVM.isSelectable()
                                && lastVM.getEntity() == newVM.getEntity();
                    } else if (lastItem.getClass() == ContactGroupItemViewModel.class && newItem.getClass() == ContactGroupItemViewModel.class) {
                        ContactGroupItemViewModel lastVM = (ContactGroupItemViewModel) lastItem;
                        ContactGroupItemViewModel newVM = (ContactGroupItemViewModel) newItem;
                        return lastVM.getGroupModel() == newVM.getGroupModel();
                    } else {
                        // Any other matched pair, such as a divider with itself, counts as
                        // unchanged.
                        return true;
                    }
                }

            }, false)

                    .dispatchUpdatesTo(adapter);
        }
    }

    /**
     * 展示所有联系人列表
     */
    public void showParticipants() {
        hideEmptyView();

        getListUi().setListVisibility(View.VISIBLE);
        memberItems.clear();
        // Unfiltered, so contacts that are already selected appear too.
        for (ContactEntityWrapper wrapper : addParticipantVM.getContactWrappers()) {
            MemberItemViewModel viewModel = ContactMemberItemViewModel.createForContact(wrapper, null, true);
            memberItems.add(viewModel);
        }

        refreshList();
    }

    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }

    /**
     * 选择群组的页面vm
     */
    public SelectContactGroupActivityVM getSelectGroupVM() {
        // Built once. Its release refreshes this list, and its group rows drop the right icon. It
        // creates no adapter of its own, because its group models are shown in this list through
        // rebuildItems.
        if (selectGroupVM == null) {
            selectGroupVM = new SelectContactGroupActivityVM(getAddParticipantVM()) {

                @Override
                protected BaseActivity getBaseActivity() {
                    return FriendRcmdListVM.this.getActivity();
                }

                @Override
                protected boolean isUiAttached() {
                    return getBaseActivity() != null && getBaseActivity().isAlive();
                }

                @Override
                protected boolean shouldSkipExcludedMembers() {
                    return false;
                }

                @Override
                protected RecyclerView.Adapter createAdapter(Activity activity) {
                    return null;
                }

                @Override
                public void release() {
                    //刷新列表产生的数据
                    FriendRcmdListVM.this.refreshList();
                }

                @Override
                protected ContactGroupItemViewModel createItemViewModel(ContactGroupModel groupModel) {
                    ContactGroupItemViewModel viewModel = super.createItemViewModel(groupModel);
                    if (viewModel != null) {
                        viewModel.setRightIconStyle(ContactGroupItemView.RightIconStyle.NONE);
                    }
                    return viewModel;
                }
            };

            contactGroupReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reloads the group model's items; this list shows them only on its next
                    // rebuild.
                    FriendRcmdListVM.this.selectGroupVM.addDemoItems();
                }
            };

            // Registered on the application context and kept until unregisterGroupReceiver is
            // called.
            LocalBroadcastManager.getInstance(LibApplicationUtils.getContext()).registerReceiver(contactGroupReceiver, new IntentFilter("ContactGroupsChangedNotification"));
        }
        return selectGroupVM;
    }

    public AddParticipantFragmentVM getAddParticipantVM() {
        return addParticipantVM;
    }

    public void initParticipantVM(IAddParticipantFragment delegate) {
        addParticipantVM = new AddParticipantFragmentVM() {


            // Back is not handled here, so the default handling applies.
            @Override
            public boolean handleBackKey() {
                //不处理返回键，交给默认处理。
                return false;
            }

            @Override
            public void setParticipants(Collection<? extends ContactEntity> values) {

            }

            @Override
            protected void updateContactGroup(ContactGroupModel contactGroupModel, boolean checked) {
                super.updateContactGroup(contactGroupModel, checked);
                // After the parent update, the group model's items are reloaded on the main thread
                // through ThreadUtils.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FriendRcmdListVM.this.getSelectGroupVM().addDemoItems();
                    }
                });
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }
        };

        Set<Long> excludedIds = new HashSet<>();
        // The signed-in user's id is excluded, so the user cannot add themselves.
        excludedIds.add(AccountManager.getUserId(ApplicationUtils.getAppContext()));
        addParticipantVM.setExcludedIds(excludedIds);
        // The delegate fragment is bound to the new model right away, before the first rebuild.
        delegate.bindViewModel(addParticipantVM);
    }

    public BroadcastReceiver contactGroupReceiver;

    public void unregisterGroupReceiver() {
        // Does nothing when getSelectGroupVM never ran; the field is not cleared afterwards.
        if (contactGroupReceiver != null) {
            LocalBroadcastManager.getInstance(LibApplicationUtils.getContext()).unregisterReceiver(contactGroupReceiver);
        }
    }

    public interface OnMemberClickListener {
        /**
         * 点击时触发选中状态事件监听。
         *
         * @param wrapper 联系人的封装类，
         */
        void onMemberClick(ContactEntityWrapper wrapper);
    }
}
