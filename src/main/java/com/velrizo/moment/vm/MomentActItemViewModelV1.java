/*
 * Turns a MomentModel into the data and actions of an activity card in the moment feed. The
 * display getters read straight from the model, and image URLs pass through
 * StringUtils.withListSuffix. Each action looks up the full ActInstance by activity id through
 * ActManager at call time, and does nothing when none is returned. Joining branches on the
 * activity's status into a fee guide dialog, a direct join request, or the detail page. The bound
 * view supplies the Android context, so actions need bindUi to have run with a view whose context
 * is an Activity.
 */
package com.velrizo.moment.vm;

import android.app.Activity;
import android.view.View;

import com.velrizo.activity.ActManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.vm.ActJoinSuccessDialogVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.MomentModel;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.widget.MomentActItemViewV1;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;

import org.json.JSONObject;

public class MomentActItemViewModelV1 implements IViewModel {

    private MomentActItemViewV1 view;
    private MomentModel model;

    public MomentActItemViewModelV1(MomentModel model) {
        this.model = model;
    }

    @Override
    public void bindUi(IUI ui) {
        // The bound UI must be a MomentActItemViewV1; any other IUI fails the cast.
        setView((MomentActItemViewV1) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public void setView(MomentActItemViewV1 view) {
        this.view = view;
    }

    public MomentActItemViewV1 getView() {
        return view;
    }

    /**
     * Nothing is freed here; the view reference is kept until it is rebound.
     */
    @Override
    public void release() {

    }

    public String getTitle() {
        return model.getActivityTitle();
    }

    public String getActImageUrl() {
        return StringUtils.withListSuffix(model.getActivityHeadImageUrl());
    }

    public String getSubtitle() {
        return model.getAccountName();
    }

    public String getAccountLogoUrl() {
        return StringUtils.withListSuffix(model.getAccountLogoUrl());
    }

    /**
     * Any positive joined flag counts as joined; a successful join sets it to 1.
     */
    public boolean isJoined() {
        return model.getActivityIsJoined() > 0;
    }

    public boolean isExpired() {
        return model.isExpired();
    }

    /**
     * Does nothing if ActManager returns no instance for this activity id.
     */
    public void openDetail() {
        Activity activity = (Activity) getView().getAndroidView().getContext();
        ActInstance instance = ActManager.getActivityInstanceWithId(model.getActivityId());
        if (instance != null) {
            DetailActivity.start(activity, instance);
        }
    }

    /**
     * Opens the account taken from the instance's official account, not from the model's account
     * id.
     */
    public void openOfficialAccount() {
        Activity activity = (Activity) getView().getAndroidView().getContext();
        ActInstance instance = ActManager.getActivityInstanceWithId(model.getActivityId());
        if (instance != null) {
            OfficialAccountActivity.start(activity, instance.getOfficialAccount());
        }
    }

    /**
     * 参加操作
     */
    public void onJoinClicked() {
        if (model != null) {
            final BaseActivity activity;
            final ActInstance instance;

            instance = ActManager.getActivityInstanceWithId(model.getActivityId());
            if (instance != null) {
                // Paid statuses, with or without a coupon, get the guide dialog, and the free
                // status joins directly; every other status falls back to the detail page.
                switch (instance.getActStatus()) {
                    case PAY_JOINABLE:
                    case PAY_WITH_COUPON_JOINABLE:
                        showFeeGuideDialog();
                        break;

                    case FREE_JOINABLE:
                        // The view's context must be a BaseActivity so the progress indicator can
                        // be shown.
                        activity = (BaseActivity) getView().getAndroidView().getContext();
                        activity.showCentralProgress("");
                        ActManager.joinActivity(model.getActivityId(), new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // The model is marked joined before the refresh, so the view reads
                                // isJoined as true. The success dialog is shown before the
                                // progress is dismissed.
                                MomentActItemViewModelV1.this.model.setActivityIsJoined(1);
                                getView().onUiRefresh();
                                showJoinSuccessDialog();
                                activity.dismissCentralProgress();
                            }

                            @Override
                            public void onFailure(HttpRequestError e) {
                                // On failure the joined flag is unchanged and only a toast is
                                // shown.
                                activity.dismissCentralProgress();
                                HttpErrorHandler.showErrorToast(e);
                            }
                        });
                        break;

                    default:
                        openDetail();
                        break;
                }
            }
        }
    }

    /**
     * 弹出收费活动加入指南
     */
    private void showFeeGuideDialog() {
        if (model != null) {
            // Shows nothing when the instance or its calendar event can't be resolved; the
            // dialog's button leads to the detail page.
            ActInstance instance = ActManager.getActivityInstanceWithId(model.getActivityId());
            if (instance != null) {
                CalendarEventModel calendarEvent = instance.resolveCalendarEvent();
                if (calendarEvent != null) {
                    FeeRequiredActJoinGuideDialogVM vm = new FeeRequiredActJoinGuideDialogVM(
                            calendarEvent.title,
                            instance.getHeadImageUrl(),
                            instance.getPrice(),
                            instance.isOpenCode(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    openDetail();
                                }
                            });
                    getView().showFeeRequiredActJoinGuideDialog(vm);
                }
            }
        }
    }

    /**
     * 显示加入成功对话框
     */
    private void showJoinSuccessDialog() {
        if (model != null) {
            // The account is looked up separately by the model's account id and passed on as
            // returned. The dialog also needs a calendar event resolved from the instance.
            OfficialAccount account = ActManager.getOfficialAccount(model.getAccountId());
            ActInstance instance = ActManager.getActivityInstanceWithId(model.getActivityId());
            if (instance != null) {
                CalendarEventModel calendarEvent = instance.resolveCalendarEvent();
                if (calendarEvent != null) {
                    ActJoinSuccessDialogVM vm = ActJoinSuccessDialogVM.Factory.create(account, calendarEvent,
                            CalendarInstance.fromEventModel(calendarEvent));
                    getView().showActJoinSuccessDialog(vm);
                }
            }
        }
    }

}
