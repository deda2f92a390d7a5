/*
 * Holds what the early-rise success dialog shows (the stat rows, the share target and an optional
 * reward) and carries out the dialog's share and reward actions. The dialog attaches itself
 * through bindUi, and every action needs it attached, because the activity used for alerts,
 * sharing and mall pages comes from the dialog. The reward type picks between an in-app web mall
 * and the Youzan mall.
 */
package com.velrizo.detail.vm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.Gender;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.thirdparty.wechat.Wechat;
import com.velrizo.base.thirdparty.wechat.WechatShareWebUrlVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.WebViewActivity;
import com.velrizo.base.widget.webview.WebViewActivityViewModel;
import com.velrizo.detail.activity.YouzanWebActivity;
import com.velrizo.detail.vm.getupearly.GetupEarlyPunchInSuccessDescItemVM;
import com.velrizo.detail.widget.GetupEarlySuccessDialog;

import java.util.List;

public class GetupEarlySuccessDialogVM implements IViewModel {

    private GetupEarlySuccessDialog dialog;

    private List<GetupEarlyPunchInSuccessDescItemVM> items;

    private RewardViewModel reward;

    private WechatShareWebUrlVM shareVM;

    @Override
    public void bindUi(IUI iUi) {
        // The cast fails with ClassCastException for any UI other than GetupEarlySuccessDialog.
        setDialog((GetupEarlySuccessDialog) iUi);
    }

    @Override
    public IUI getUi() {
        return getDialog();
    }

    public GetupEarlySuccessDialogVM(List<GetupEarlyPunchInSuccessDescItemVM> items, WechatShareWebUrlVM shareVM) {

        this.items = items;
        this.shareVM = shareVM;
    }

    public void shareToWechat(boolean isShareToMoments) {

        // Without a connection an alert explains the problem and nothing is shared.
        if (!NetworkUtils.isNetworkConnected()) {
            InformAlertDialog.show(getActivity(), ResUtils.getString(R.string.share_due_to_network_error_please_connect));
            return;
        }
        if (isShareToMoments) {
            Wechat.shareToMoment(getActivity(), getShareVM());
        } else {
            Wechat.shareToFriend(getActivity(), getShareVM());
        }
    }

    private Activity getActivity() {
        // Requires bindUi to have run first; with no dialog attached this throws a
        // NullPointerException.
        return getDialog().getActivity();
    }

    public List<GetupEarlyPunchInSuccessDescItemVM> getItems() {
        return items;
    }

    public WechatShareWebUrlVM getShareVM() {
        return shareVM;
    }

    public RewardViewModel getReward() {
        return reward;
    }

    public void setReward(RewardViewModel reward) {
        this.reward = reward;
    }

    public void setDialog(GetupEarlySuccessDialog dialog) {
        this.dialog = dialog;
    }

    public GetupEarlySuccessDialog getDialog() {
        return dialog;
    }

    @Override
    public void release() {
        // Release only asks the dialog to refresh its UI; the fields stay as they are.
        if (dialog != null) {
            dialog.onUiRefresh();
        }
    }

    public void openReward() {
        // A dialog built without a reward makes this a no-op.
        if (reward == null) {
            return;
        }
        if (NetworkUtils.checkNetwork(getActivity())) {
            return;
        }

        // The reward is marked as used before the page opens, whatever happens to the registration
        // that follows for type 2; types other than 1 and 2 open nothing.
        reward.setRewarded(true);
        switch (reward.getRewardType()) {
            case 1:
                openInAppMall();
                break;
            case 2:
                openYouzanMall();
                break;
        }
    }

    private void openYouzanMall() {
        YouzanUser user = new YouzanUser();
        Context c = ApplicationUtils.getAppContext();
        // The numeric account id is sent as a string.
        user.setUserId("" + AccountManager.getUserId(c));//用户id
        int gender = getGenderCode();
        user.setGender(gender);//用户性别(0:女,1:男)
        user.setNickName(AccountManager.getName(c));//昵称
        user.setTelephone(getPhone());//手机号码

        user.setUserName(AccountManager.getUserName(c));

        // Registration is asynchronous. The mall page only opens on success, and a failure shows
        // the SDK's message as a toast.
        YouzanSDK.asyncRegisterUser(user, new OnRegister() {
            @Override
            public void onFailed(QueryError info) {
                ViewUtils.showShortToast(info.getMsg());
            }

            @Override
            public void onSuccess() {
                YouzanWebActivity.start(GetupEarlySuccessDialogVM.this.getActivity(), reward.getRewardUrl());
            }
        });
    }

    private String getPhone() {
        String phone = AccountManager.getPhone(ApplicationUtils.getAppContext());
        // An empty phone number is sent as null rather than as an empty string.
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        return phone;
    }

    private static int getGenderCode() {
        // Any gender other than Female, including an unset one, maps to 1.
        int gender = (AccountManager.getGender(ApplicationUtils.getAppContext()) == Gender.Female) ? 0 : 1;//Female为女:0
        return gender;
    }

    private void openInAppMall() {
        WebViewActivityViewModel vm = new WebViewActivityViewModel(ResUtils.getString(R.string.velrizo_mall), reward.getRewardUrl());
        // The web view gets the account auth token along with the mall URL and title.
        vm.setAuthToken(AccountManager.getAuthToken(ApplicationUtils.getAppContext()));
        WebViewActivity.start(getActivity(), vm);
    }
}
