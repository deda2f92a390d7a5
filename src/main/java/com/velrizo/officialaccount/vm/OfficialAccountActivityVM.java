/*
 * Backs the official account page: it holds an OfficialAccountModel for one account, exposes that
 * account's fields to the header, builds the two-tab pager of activity lists and runs the follow
 * and unfollow flow. create returns null for a null account and links the model back to the new
 * view model. A follow or a confirmed unfollow shows the central progress and calls subscribe or
 * unsubscribe on the model. onFollowSuccess, onUnfollowSuccess and onFollowError hide the progress
 * and show a dialog; only the two success paths also refresh the activity.
 */
package com.velrizo.officialaccount.vm;

import android.support.v4.app.Fragment;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.detail.vm.shareadapter.OfficialAccountShareFactory;
import com.velrizo.models.OfficialAccount;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;
import com.velrizo.officialaccount.adapter.OverScrollListPagerAdapter;
import com.velrizo.officialaccount.fragment.OfficialAccountActListFragment;
import com.velrizo.officialaccount.model.OfficialAccountModel;

public class OfficialAccountActivityVM implements IViewModel {
    private OfficialAccountActivity activity;

    @Override
    public void bindUi(IUI ui) {
        setActivity((OfficialAccountActivity) ui);
    }

    @Override
    public IUI getUi() {
        return getActivity();
    }

    private OfficialAccountModel model;
    private OverScrollListPagerAdapter pagerAdapter;

    public static OfficialAccountActivityVM create(OfficialAccount account) {
        if (account == null) {
            return null;
        }

        OfficialAccountModel model = new OfficialAccountModel(account);
        OfficialAccountActivityVM vm = new OfficialAccountActivityVM();
        vm.setModel(model);
        model.setViewModel(vm);
        return vm;
    }

    private OfficialAccountActivityVM() {}

    public void setActivity(OfficialAccountActivity activity) {
        this.activity = activity;
    }

    public OfficialAccountActivity getActivity() {
        return activity;
    }

    @Override
    public void release() {
        // release redraws the bound activity here; it frees nothing.
        if (activity != null) {
            activity.onUiRefresh();
        }
    }

    public void setModel(OfficialAccountModel model) {
        this.model = model;
    }

    public OfficialAccountModel getModel() {
        return model;
    }

    public OverScrollListPagerAdapter getPagerAdapter() {
        // Built lazily because it needs the bound activity's fragment manager, so call it only
        // after bindUi.
        if (pagerAdapter == null) {
            initPagerAdapter();
        }
        return pagerAdapter;
    }

    private void initPagerAdapter() {
        pagerAdapter = new OverScrollListPagerAdapter(getActivity().getSupportFragmentManager()) {
            // The tabs are "ongoing" and "ended", matching positions 0 and 1 below.
            protected CharSequence[] tabTitles = {"进行中", "已结束"};

            @Override
            public Fragment getItem(int position) {
                return createItemFragment(position);
            }

            @Override
            public CharSequence[] getTitles() {
                return tabTitles;
            }

            @Override
            public OfficialAccountActListFragment createItemFragment(int position) {
                ActManager.ActType listType;
                // Position 0 lists ONGOING activities and position 1 lists OVER activities. Any
                // other position falls back to ONGOING.
                switch (position) {
                    case 0: {
                        listType = ActManager.ActType.ONGOING;
                        break;
                    }
                    case 1: {
                        listType = ActManager.ActType.OVER;
                        break;
                    }
                    default: {
                        listType = ActManager.ActType.ONGOING;
                        break;
                    }
                }

                // The base class supplies the fragment. Each fragment is then bound to a new list
                // view model of the chosen type, which also holds this view model.
                OfficialAccountActListFragment fragment = super.createItemFragment(position);
                fragment.bindViewModel(OfficialAccountActListFVM.create(getAccount(), listType, OfficialAccountActivityVM.this));
                return fragment;
            }
        };
    }

    public String getAccountName() {
        return getAccount().getName();
    }

    @Deprecated
    private String getLogoUrl() {
        return getAccount().getLogoUrl();
    }

    /**
     * Both are the logo URL with different suffixes. The header loads this one as its
     * avatar.
     */
    public String getLogoListUrl() {
        return StringUtils.withListSuffix(getAccount().getLogoUrl());
    }

    public String getLogoBannerUrl() {
        return StringUtils.withBannerSuffix(getAccount().getLogoUrl());
    }

    /**
     * Every account getter goes through the model, so each one needs setModel to have run; create
     * does this.
     */
    private OfficialAccount getAccount() {
        return getModel().getAccount();
    }

    public String getAccountSubtitle() {
        return getAccount().getDescription();
    }

    public long getFollowerCount() {
        return getAccount().getFollowersCount();
    }

    public boolean isFollowed() {
        return getAccount().isFollowed();
    }

    public void shareAccount() {
        getActivity().showSharePanel(OfficialAccountShareFactory.createAccountShareChoice(getAccount()));
    }

    public void onFollowClick() {
        // Following needs no confirmation and starts at once. Unfollowing first asks through a
        // dialog.
        if (isFollowed()) {
            showUnfollowDialog();
        } else {
            getBaseActivity().showCentralProgress("");
            getModel().subscribe();
        }
    }

    private void showUnfollowDialog() {
        AlertDialog dialog = new AlertDialog(getBaseActivity());
        // The dialog cannot be cancelled, so the user must press "close" or the red "unfollow"
        // button. Only the unfollow button shows the progress and calls unsubscribe. The message
        // names the account inside 『』.
        dialog.setViewModel(new AlertDialogVM()
            .setCancelable(false)
            .setTitle("取消关注")
            .setMessage("确认取消关注『" + getAccountName() + "』吗？")
            .setNegativeButtonText("关闭")
            .setPositiveButton(new AlertDialogVM.AlertDialogButtonVM("取消关注", new AlertDialog.OnBtnClickWithInputListener() {
                @Override
                public void onClick(AlertDialog dialog, String msg) {
                    getBaseActivity().showCentralProgress("");
                    getModel().unsubscribe();
                }
            }, ResUtils.getColor(R.color.text_red)))
        );
        dialog.show();
    }

    public void onFollowSuccess() {
        getBaseActivity().dismissCentralProgress();
        InformAlertDialog.show(getBaseActivity(), "关注成功");
        // The progress is hidden before the dialog is shown. onFollowError skips this refresh.
        getActivity().onUiRefresh();
    }

    public void onFollowError(String errorMsg) {
        getBaseActivity().dismissCentralProgress();
        // Shows the message exactly as given. No refresh follows.
        InformAlertDialog.show(getBaseActivity(), errorMsg);
    }

    public BaseActivity getBaseActivity() {
        // getActivity returns the page. This returns the BaseActivity the page returns, which
        // every progress and dialog call in this class uses.
        return getActivity().getBaseActivity();
    }

    public void onUnfollowSuccess() {
        getBaseActivity().dismissCentralProgress();
        InformAlertDialog.show(getBaseActivity(), "取消关注成功");
        getActivity().onUiRefresh();
    }

    /**
     * Only calls unregisterReceiver on the model, and skips it when no model is set. No list is
     * reloaded here.
     */
    public void unregisterReceiver() {
        // Skips the call when no model is set, such as before setModel has run.
        if (getModel() != null) {
            getModel().unregisterReceiver();
        }
    }
}
