/*
 * Runs the early-rise activity's detail content: it derives a punch-in state from the event, shows
 * one bottom-bar button for that state, sends the punch-in request and shows a success dialog with
 * the user's sign-in stats and share targets. The signInInfo field is shared by three writers: a
 * background load from local storage at construction, the punch-in response, and a server fetch
 * made when the dialog is opened later. The dialog is created once and rebound whenever signInInfo
 * changes while it is showing. Each bind builds a new dialog view model whose rows, share target
 * and optional reward depend on how complete signInInfo is.
 */
package com.velrizo.detail.vm;

import android.text.TextUtils;
import android.view.View;

import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.thirdparty.wechat.WechatShareWebUrlVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.model.GetupEarlyActDetailModel;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.detail.vm.getupearly.GetupEarlyPunchInSuccessDescItemVM;
import com.velrizo.detail.widget.GetupEarlySuccessDialog;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.EventSignInInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The model held by the parent must be a GetupEarlyActDetailModel, since the constructor only
 * accepts one and every getter here casts to it.
 */
public class GetupEarlyActDetailContentFragmentVM extends ActDetailContentFragmentVM {

    /**
     * Holds the punch-in state that getBottomBar switches on; it is only recomputed through
     * onRefresh.
     */
    private GetupEarlyActViewModel viewModel;

    /**
     * Created on the first showSuccessDialog and reused afterwards, so later binds replace its
     * content rather than opening a new dialog.
     */
    private GetupEarlySuccessDialog successDialog;

    /**
     * Has three meanings in bindSuccessDialog: null means not known yet, a model without uid means
     * no data, and a model with uid carries the full stats.
     */
    private EventSignInInfoModel signInInfo;

    /**
     * Caches only the generic invitation share; the personal share from buildShareVM is rebuilt on
     * every bind.
     */
    private WechatShareWebUrlVM shareVM;

    public GetupEarlyActDetailContentFragmentVM(GetupEarlyActDetailModel model, DetailActivityVM activityVM) {
        super(model, activityVM);
        // The view model validates the event and throws IllegalArgumentException if it is not an
        // imported special type, so constructing this VM with any other event fails here.
        viewModel = new GetupEarlyActViewModel(model.getEventModel());

        // Runs after super() has stored the model, which the background task reads through
        // getGetupEarlyDetailModel.
        loadLocalSignInInfo();
    }

    // loads the locally stored sign-in info in the background
    private void loadLocalSignInInfo() {
        // signInInfo is loaded in the background and set on the UI thread only if still unset.
        // The UI callbacks below also replace it.
        new DBAsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                GetupEarlyActDetailModel detailModel = getGetupEarlyDetailModel();
                EventSignInInfoModel signInInfo = CalendarManager.getInstance().getSignInInfo(detailModel.getEventModel());
                if (signInInfo == null) {
                    return null;
                }
                return signInInfo;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The stored copy is only taken while the field is still null, so info already set
                // by a punch-in or server response is not overwritten.
                if (result != null && GetupEarlyActDetailContentFragmentVM.this.signInInfo == null) {
                    GetupEarlyActDetailContentFragmentVM.this.signInInfo = (EventSignInInfoModel) result;
                }
            }
        }.execute();
    }


    private GetupEarlyActViewModel.PunchInState getPunchInState() {
        return viewModel.getPunchInState();
    }

    @Override
    public BottomBarViewModel getBottomBar() {
        // The bar is built once at a height of 48dp, but its single item is rebuilt on every call
        // so the button follows the current state.
        if (bottomBar == null) {
            bottomBar = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle.FULL_COLOR_BUTTONS);
            bottomBar.setHeight(UnitUtils.dipToPx(48.0));
        }
        BottomBarViewModel.BottomBarItemVM item;

        // Case order does not matter here; default covers MISSED, the only state without its own
        // case.
        switch (getPunchInState()) {
            case PUNCH_IN_ABLE:
                // This is the only state whose button starts a punch-in request.
                item = createButton("我要打卡", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        punchIn();
                    }
                });
                break;
            default:
                // The missed button has no click listener and uses the invalid-button color at 95%
                // alpha.
                item = new BottomBarViewModel.FullColorButtonItemVM("已错过", ResUtils.getColor(R.color.text_white), XsColorUtils.applyAlpha(ResUtils.getColor(R.color.bg_btn_invalid), 0.95), null);
                break;
            case TOO_EARLY:
                // Tapping before the window opens only shows a toast and sends nothing.
                item = new BottomBarViewModel.FullColorButtonItemVM("未开始", ResUtils.getColor(R.color.text_white), XsColorUtils.applyAlpha(ResUtils.getColor(R.color.blue_light_a9d5f6), 0.95), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showShortToast("太早啦，亲您确保睡眠充足了吗？~");
                    }
                });
                break;
            case PUNCHED_IN:
                item = createButton("邀请好友来膜拜", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens first. fetchServerSignInInfo asks the server if info is
                        // missing, and the dialog is rebuilt when that returns.
                        GetupEarlyActDetailContentFragmentVM.this.showSuccessDialog();
                        fetchServerSignInInfo();
                    }
                });
                break;
        }

        // Clearing first keeps exactly one item in the bar across repeated calls.
        bottomBar.clearItems();
        bottomBar.addItem(item);
        return bottomBar;
    }

    private void fetchServerSignInInfo() {
        // The server is only asked when the info is missing or has no uid; a complete local copy
        // is used as it is.
        if (signInInfo == null || !signInInfo.hasUid()) {
            CalendarManager.getInstance().fetchServerSignInInfo(getGetupEarlyDetailModel().getEventModel(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The response can arrive after the screen is gone, and this check keeps it
                    // from touching the fragment or dialog then.
                    if (!GetupEarlyActDetailContentFragmentVM.this.getFragment().isActivityReady()) {
                        return;
                    }
                    // The server response replaces any local copy. The dialog is only rebound if
                    // it is still showing.
                    signInInfo = new EventSignInInfoModel(json);
                    refreshSuccessDialog();
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    if (!GetupEarlyActDetailContentFragmentVM.this.getFragment().isActivityReady()) {
                        return;
                    }
                    HttpErrorHandler.showErrorToast(error);
                    // On failure an empty model replaces null, so bindSuccessDialog leaves the
                    // "···" loading branch instead of showing placeholders forever.
                    signInInfo = new EventSignInInfoModel();
                    refreshSuccessDialog();

                }
            });
        }
    }

    /**
     * If the dialog is hidden nothing happens, because showSuccessDialog binds again before it
     * shows.
     */
    public void refreshSuccessDialog() {

        if (successDialog != null && successDialog.isShowing()) {
            bindSuccessDialog();
        }
    }

    private void punchIn() {
        final GetupEarlyActDetailModel detailModel = getGetupEarlyDetailModel();
        // The progress indicator is dismissed in both callbacks, unless the activity is no longer
        // ready.
        getFragment().showProgress("");
        detailModel.fetchSigninInfo(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (!GetupEarlyActDetailContentFragmentVM.this.getFragment().isActivityReady()) {
                    return;
                }
                GetupEarlyActDetailContentFragmentVM.this.getFragment().dismissProgress();
                GetupEarlyActDetailContentFragmentVM.this.signInInfo = new EventSignInInfoModel(json);
                // The event must be marked completed before onRefresh, so that viewModel.refresh
                // yields PUNCHED_IN and the redrawn bar shows the invite button instead of the
                // punch-in button.
                GetupEarlyActDetailContentFragmentVM.this.getGetupEarlyDetailModel().getEventModel().setCompleted(true);
                GetupEarlyActDetailContentFragmentVM.this.onRefresh();
                getFragment().onUiRefresh();
                // The dialog is shown last, so it binds the signInInfo just received.
                showSuccessDialog();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                if (!GetupEarlyActDetailContentFragmentVM.this.getFragment().isActivityReady()) {
                    return;
                }
                GetupEarlyActDetailContentFragmentVM.this.getFragment().dismissProgress();
                HttpErrorHandler.showErrorToast(error);
                // A failed request still recomputes the state; if the window closed during the
                // request, the button turns into the missed one.
                GetupEarlyActDetailContentFragmentVM.this.onRefresh();

                getFragment().onUiRefresh();

            }
        });
    }

    private void showSuccessDialog() {

        if (successDialog == null) {
            // The dialog is tied to the activity of the fragment at first use.
            successDialog = new GetupEarlySuccessDialog(getFragment().getActivity());

        }
        // Binding before show makes the dialog open with the current signInInfo, even on reuse.
        bindSuccessDialog();
        successDialog.show();
    }

    private void bindSuccessDialog() {
        // A fresh row list and dialog view model are built on every call, so nothing from an
        // earlier bind carries over.
        List<GetupEarlyPunchInSuccessDescItemVM> list = new ArrayList<>();

        RewardViewModel rewardVM = null;
        WechatShareWebUrlVM shareVM;
        // While info is unknown the rows show a loading mark and the generic invitation share is
        // offered.
        if (signInInfo == null) {
            list.add(new GetupEarlyPunchInSuccessDescItemVM("起床时间", null, null, "···"));
            list.add(new GetupEarlyPunchInSuccessDescItemVM("连续早起", null, null, "···"));
            list.add(new GetupEarlyPunchInSuccessDescItemVM("今日击败", null, null, "···"));
            shareVM = getInvitationShareVM();
        } else if (!signInInfo.hasUid()) {
            // Info without uid gets fixed placeholder values and still only the generic invitation
            // share.
            list.add(new GetupEarlyPunchInSuccessDescItemVM("起床时间", null, null, "无数据"));
            list.add(new GetupEarlyPunchInSuccessDescItemVM("连续早起", null, null, "无数据"));
            list.add(new GetupEarlyPunchInSuccessDescItemVM("今日击败", null, null, "无数据"));
            shareVM = getInvitationShareVM();
        } else {
            list.add(new GetupEarlyPunchInSuccessDescItemVM("起床时间", signInInfo.getSignInTime()));
            // The streak row passes its number and unit separately, unlike the other two rows,
            // which pass a single string.
            list.add(new GetupEarlyPunchInSuccessDescItemVM("连续早起", String.valueOf(signInInfo.getContinuousOffsets()), "天", null));
            list.add(new GetupEarlyPunchInSuccessDescItemVM("今日击败", signInInfo.getBeatPercentage() + "%"));
            // With a uid the share becomes personal, because it embeds this user's time and rank.
            shareVM = buildShareVM(signInInfo);
            // Only gift types 1 and 2 with a non-empty URL yield a reward; any other type, or an
            // empty URL, leaves the reward null.
            switch (signInInfo.getGiftType()) {
                case 1:
                case 2:
                    if (!TextUtils.isEmpty(signInInfo.getGiftUrl())) {
                        rewardVM = new RewardViewModel(signInInfo);
                    }
                    break;
                default:
                    break;
            }
        }

        GetupEarlySuccessDialogVM dialogVM = new GetupEarlySuccessDialogVM(list, shareVM);
        // The reward is set even when null, so the dialog never keeps one from an earlier bind.
        dialogVM.setReward(rewardVM);
        successDialog.bindViewModel(dialogVM);
    }

    /**
     * This is the generic invitation share, built once and cached in the shareVM field. The local
     * shareVM in bindSuccessDialog is a separate variable.
     */
    private WechatShareWebUrlVM getInvitationShareVM() {

        if (shareVM == null) {
            // The account name is cut to 6 characters by StringUtils before the invitation text is
            // appended.
            String title = StringUtils.truncateToLength(AccountManager.getName(ApplicationUtils.getAppContext()), 6) + "邀请你参加晨曦21天早起计划";
            WechatShareWebUrlVM.Thumb iconURL = new WechatShareWebUrlVM.Thumb(WechatShareWebUrlVM.IconResType.DrawableResId, R.drawable.icon_share_morning);
            // Only the fragment path is URL-encoded, then appended to the configured web base URL.
            String url = Configuration.getInstance().getWechatWebUrl() + StringUtils.urlEncode("#/instance/get/1");
            String desc = "坚持早起21天，遇见更好的自己！";
            shareVM = new WechatShareWebUrlVM(title, desc, url, iconURL);
        }
        return shareVM;
    }

    private WechatShareWebUrlVM buildShareVM(EventSignInInfoModel model) {

        String title = "我已经坚持早起" + model.getContinuousOffsets() + "天了，你也来早起吧！";
        // The %d requires getBeatPercentage to return an integer type, and %% prints a literal
        // percent sign; for example, time 06:30 and 80 produce 06:30 and 80% in the text.
        String description = String.format("今日起床时间%s，击败%d%%的人，敢不敢来比一下？", model.getSignInTime(), model.getBeatPercentage());
        WechatShareWebUrlVM.Thumb iconURL = new WechatShareWebUrlVM.Thumb(WechatShareWebUrlVM.IconResType.DrawableResId, R.drawable.icon_share_morning);
        // The encoded path carries the account user id, the sign-in uid and its original time, in
        // that order.
        String url = Configuration.getInstance().getWechatWebUrl() + StringUtils.urlEncode(String.format("#/instance/signin/ranking/%d/%s/%d/", AccountManager.getUserId(ApplicationUtils.getAppContext()), model.getUid(), model.getOriginalTime()));
        return new WechatShareWebUrlVM(title, description, url, iconURL);
    }


    public GetupEarlyActDetailModel getGetupEarlyDetailModel() {
        return (GetupEarlyActDetailModel) model;
    }

    @Override
    public DetailModel getModel() {
        return getGetupEarlyDetailModel();
    }

    @Override
    public ActDetailModel getDetailModel() {
        return getGetupEarlyDetailModel();
    }

    @Override
    public Boolean isCompleted() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        viewModel.refresh();
    }

    @Override
    public DetailNewStyleItemViewModel buildTimeItem() {
        // The time row has no click action.
        return new DetailNewStyleItemViewModel(R.drawable.icon_detail_time_2, getTimeText(), null);
    }

    @Override
    public DetailNewStyleItemViewModel buildExtraItem() {
        // The reminder row is left out, with null returned, when there is no alarm description.
        String reminderMsg = getAlarmDescription();
        if (reminderMsg != null) {
            return new DetailNewStyleItemViewModel(R.drawable.icon_reminder, reminderMsg, null);
        }
        return null;
    }
}
