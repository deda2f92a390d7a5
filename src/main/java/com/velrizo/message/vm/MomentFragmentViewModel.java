package com.velrizo.message.vm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.list.BaseListFragment;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.main.MainActivity;
import com.velrizo.message.MessageManager;
import com.velrizo.message.fragment.MessagePagerFragment;
import com.velrizo.message.fragment.MomentFragment;
import com.velrizo.moment.fragment.MomentPagerFragment;
import com.velrizo.moment.vm.MomentPagerFragmentVM;
import com.velrizo.setting.activity.AddFriendActivity;
import com.velrizo.setting.vm.AddFriendActivityViewModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Interaction logic for MomentFragment.
 */
public class MomentFragmentViewModel implements IViewModel {
    private static final String logTag = "xs[MessageFVM]";

    private MainActivity activity;
    private MomentFragment fragment;
    private TopBarViewModel topBar;
    private Map<Integer, MessagePagerFragmentViewModel> pagerModels;

    private MessageFragmentPagerAdapter pagerAdapter;
    private boolean active;
    private boolean suspended;

    /**
     * Two slots, one per tab, summed by getTotalBadge. computeBadgeCounts only ever writes slot 0,
     * so slot 1 keeps whatever setBadgeCounts last stored.
     */
    private int[] badgeCounts;
    /**
     * -1 means no tab is waiting. consumePendingTab hands the value out once and then resets it to
     * -1.
     */
    private int pendingTab;

    private BroadcastReceiver discussReceiver;
    private BroadcastReceiver feedReadReceiver;
    private BroadcastReceiver inviteReceiver;

    private final LocalBroadcastManager broadcastManager;

    /**
     * Says which badge a change concerns. updateBadge currently recomputes the same count for
     * every value.
     */
    public enum BadgeValueType {
        FeedMessage, // 动态消息
        InviteMessage, // 邀请消息
        ALL
    }

    /**
     * Receivers are registered at construction, before any fragment is bound. They stay attached
     * to the app-wide LocalBroadcastManager until unregisterReceivers runs.
     */
    public MomentFragmentViewModel() {
        pagerAdapter = null;
        pagerModels = new HashMap<Integer, MessagePagerFragmentViewModel>();
        // Built from the application context, so the manager outlives any single activity.
        broadcastManager = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());

        this.badgeCounts = new int[]{0, 0};
        this.pendingTab = -1;

        registerReceivers();
        registerInviteReceiver();
    }

    @Override
    public void bindUi(IUI ui) {
        setFragment((MomentFragment) ui);
    }

    @Override
    public IUI getUi() {
        return getFragment();
    }



    private void registerReceivers(){
        registerDiscussReceiver();
        registerFeedReadReceiver();
    }

    /**
     * Each "MessageChangedNotification" broadcast asks for a badge refresh. The refresh is dropped
     * while this model is inactive or suspended.
     */
    private void registerInviteReceiver() {
        inviteReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                updateBadge(BadgeValueType.InviteMessage);
            }
        };

        IntentFilter intentFilter = new IntentFilter("MessageChangedNotification");
        broadcastManager.registerReceiver(inviteReceiver, intentFilter);
    }

    private void registerFeedReadReceiver() {
        feedReadReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                updateBadge(BadgeValueType.FeedMessage);
            }
        };

        IntentFilter intentFilter = new IntentFilter("FeedMessageReadNotification");
        broadcastManager.registerReceiver(discussReceiver, intentFilter);
    }

    /**
     * Each "DiscussChangedNotification" broadcast asks for a refresh of the feed badge.
     */
    private void registerDiscussReceiver() {
        discussReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                updateBadge(BadgeValueType.FeedMessage);
            }
        };

        IntentFilter intentFilter = new IntentFilter("DiscussChangedNotification");
        broadcastManager.registerReceiver(discussReceiver, intentFilter);
    }




    /**
     * Built on first call and reused afterwards. The first call needs a bound fragment, because
     * createTopBar reads its tab strip.
     */
    public TopBarViewModel getTopBar() {
        if (topBar == null) {
            topBar = createTopBar();
        }

        return topBar;
    }

    /**
     * Sum of all slots; e.g. {3, 2} gives 5.
     */
    public int getTotalBadge() {
        int count = 0;
        for (int i = 0; i < badgeCounts.length; ++i) {
            count += badgeCounts[i];
        }

        return count;
    }

    /**
     * Returns the stored array itself, not a copy, so writes through it change the counts.
     */
    public int[] getBadgeCounts() {
        return this.badgeCounts;
    }

    /**
     * Keeps the caller's array itself. It needs at least one slot, because computeBadgeCounts
     * writes index 0.
     */
    public void setBadgeCounts(int[] badgeCounts) {
        this.badgeCounts = badgeCounts;
    }

    //region Accessors & Mutators
    public void setFragment(MomentFragment fragment) {
        this.fragment = fragment;
    }

    public MomentFragment getFragment() {
        return this.fragment;
    }

    /**
     * Throws NullPointerException when no fragment is bound.
     */
    private BaseActivity getBaseActivity() {
        return getFragment().getBaseActivity();
    }
    //endregion

    @Override
    public void release() {
        // Here release means pushing state to the UI. It refreshes the fragment and calls the
        // activity's release, skipping whichever is not set.
        if (getFragment() != null) {
            getFragment().onUiRefresh();
        }
        if (getActivity() != null) {
            getActivity().release();
        }
    }

    /**
     * The left slot stays empty, and the title slot hosts the fragment's tab strip view. The right
     * icon opens the add-friend screen.
     */
    private TopBarViewModel createTopBar() {
        TopBarViewModel topBarModel = new TopBarViewModel();

        TopBarItemVM leftItem = null;
        topBarModel.setLeftItem(leftItem);

        View v = getFragment().getTabStrip();

        topBarModel.setTitleItem(new TopBarItemVM.TopBarCustomControlItemVM(v, null));


        TopBarItemVM rightItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_people_plus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), AddFriendActivity.class);

                AddFriendActivityViewModel viewModel = new AddFriendActivityViewModel();
                viewModel.loadRecommendations();

                // The view model does not travel in the Intent. Only the token returned by
                // storeData goes in the extra, and the new screen uses it to reach the stored
                // model.
                String dataToken = CentralDataPivot.storeData(viewModel);
                intent.putExtra("intent_key_data_token", dataToken);


                getBaseActivity().startActivity(intent);
                // startActivity only queues the launch, so this refresh starts without waiting for
                // the new screen.
                AccountManager.refreshUserInfo(ApplicationUtils.getAppContext());
            }
        });

        topBarModel.setRightItem(rightItem);

        return topBarModel;
    }

    private void createPagerAdapter() {
        // The child fragment manager makes the pages belong to MomentFragment rather than to the
        // activity.
        pagerAdapter = new MessageFragmentPagerAdapter(getFragment().getChildFragmentManager());
    }

    /**
     * Created lazily, so the first call needs a bound fragment.
     */
    public PagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            createPagerAdapter();
        }

        return pagerAdapter;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Turning active on triggers a full recount. Turning it off zeroes both slots and pushes that
     * to the UI at once.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (this.active) {
            updateBadge(BadgeValueType.ALL);
        } else {
            this.setBadgeCounts(new int[]{0, 0});
            release();
        }
    }

    /**
     * Only position 0 ever gets a model in pagerModels, and only after getItem has built it. Any
     * other position does nothing.
     */
    public void markVisibleFriendsRead(int position) {
        MessagePagerFragmentViewModel pageModel = pagerModels.get(position);
        if (pageModel != null) {
            pageModel.markVisibleFriendsRead();
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void updateBadge(final BadgeValueType badgeType) {
        // Calls made while inactive or suspended are lost, not queued. setActive(true) makes up
        // for this with a full recount.
        if ((!active) || suspended) {
            return;
        }

        // The count is computed in doInBackground. release then runs in onPostExecute, after slot
        // 0 has been written.
        new DBAsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                switch (badgeType) {
                    case ALL:
                        break;
                }


                computeBadgeCounts();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                release();
            }
        }.execute();
    }

    /**
     * Adds the unread calendar, discuss, friend and assistant counts, then narrows the sum to int;
     * e.g. 2 + 1 + 0 + 4 stores 7 in slot 0.
     */
    private void computeBadgeCounts(){
        int count = (int) (MessageManager.getInstance().getUnreadCalendarMessagesCount()
                + MessageManager.getInstance().getUnreadDiscussMessagesCount()
                + MessageManager.getInstance().getUnreadFriendMessagesCount()
                + MessageManager.getInstance().getUnreadAssistantMessagesCount());
        getBadgeCounts()[0] =count ;
    }

    public MainActivity getActivity() {
        return activity;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Detaches this model's receivers from the app-wide manager once the model is no longer used.
     */
    public void unregisterReceivers(){
        broadcastManager.unregisterReceiver(inviteReceiver);
        broadcastManager.unregisterReceiver(discussReceiver);
        broadcastManager.unregisterReceiver(feedReadReceiver);
    }

    /**
     * Read-once: a second call returns -1 until setPendingTab stores a new tab.
     */
    public int consumePendingTab() {
        int tab = pendingTab;
        pendingTab = -1;
        return tab;
    }

    public void setPendingTab(int pendingTab) {
        this.pendingTab = pendingTab;
    }

    /**
     * Two fixed pages: 0 is the message list and 1 the moment list. getCount follows tabTitles, so
     * a new page needs both a title and a case in getItem.
     */
    private class MessageFragmentPagerAdapter extends FragmentPagerAdapter {

        private final String[] tabTitles;

        public MessageFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            tabTitles = new String[]{
                    ResUtils.getString(R.string.message_tab_title_message),
                    ResUtils.getString(R.string.message_tab_title_news)
            };
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null.
            BaseListFragment fragment = null;

            switch (position) {
                case 0:
                    // The model is stored by position so refreshPage can reach it. It is replaced
                    // whenever the pager rebuilds this page.
                    MessagePagerFragmentViewModel model = new MessagePagerFragmentViewModel(getBaseActivity(), MomentFragmentViewModel.this);
                    fragment = new MessagePagerFragment();
                    ((MessagePagerFragment) fragment).setViewModel(model);
                    pagerModels.put(position, model);
                    break;

                case 1:
                    fragment = new MomentPagerFragment();
                    ((MomentPagerFragment) fragment).setViewModel(new MomentPagerFragmentVM());
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
