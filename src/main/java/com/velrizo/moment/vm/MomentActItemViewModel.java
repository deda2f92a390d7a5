/*
 * Adapts a MomentModel for a MomentActItemView: the getters format model fields for display, and
 * the action methods open screens or run the join flow. Each action looks up the ActInstance for
 * the model's act id through ActManager and silently stops if there is none. The view is set
 * through bindUi or setView, and it must be set before any action runs, because actions take their
 * Activity from the view's context. onJoinClick picks a direct join request, the fee dialog or the
 * detail screen based on the act's status.
 */
package com.velrizo.moment.vm;

import android.app.Activity;
import android.view.View;

import com.velrizo.activity.ActManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.vm.ActJoinSuccessDialogVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.MomentModel;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.widget.MomentActItemView;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;

import org.json.JSONObject;

public class MomentActItemViewModel implements IViewModel {
    MomentModel model;

    public MomentActItemViewModel(MomentModel model) {
        this.model = model;
    }

    private MomentActItemView view;

    public void setView(MomentActItemView view) {
        this.view = view;
    }

    public MomentActItemView getView() {
        return view;
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void bindUi(IUI ui) {
        // The UI must be a MomentActItemView, otherwise the cast throws ClassCastException.
        setView((MomentActItemView) ui);
    }

    @Override
    public void release() {

    }

    public String getTitle() {
        return model.getTitle();
    }

    public String getTimeText() {
        return StringUtils.formatTime(model.getStartTime());
    }

    public String getLocation() {
        return model.getLocation();
    }

    public String getEndTimeText() {
        return StringUtils.formatTime(model.getEndTime());
    }

    /**
     * Only a positive count counts: a participant count of 0 returns false.
     */
    public boolean hasParticipants() {
        return model.getParticipantCount() > 0;
    }

    public boolean canJoin() {
        return model.canJoin();
    }

    /**
     * The resolved calendar event is passed both as the event and, converted by
     * CalendarInstance.fromEventModel, as its instance. The screen opens sliding from right to
     * left.
     */
    public void openDetail() {
        Activity activity = (Activity) getView().getAndroidView().getContext();
        ActInstance act = ActManager.getActivityInstanceWithId(model.getActId());
        if (act != null) {
            CalendarEventModel calendar = act.resolveCalendarEvent();
            DetailActivity.start(activity, calendar, CalendarInstance.fromEventModel(calendar), act, null, EnterDirection.RIGHT2LEFT);
        }
    }

    public void openOfficialAccount() {
        Activity activity = (Activity) getView().getAndroidView().getContext();
        ActInstance act = ActManager.getActivityInstanceWithId(model.getActId());
        if (act == null) return;
        OfficialAccountActivity.start(activity, act.getOfficialAccount());
    }

    public void onJoinClick() {
        if (model == null) return;
        ActInstance act = ActManager.getActivityInstanceWithId(model.getActId());
        if (act == null) return;
        // The status is read from the looked-up ActInstance, not from the MomentModel.
        switch (act.getActStatus()) {
            case FREE_JOINABLE:
                final BaseActivity activity = (BaseActivity) getView().getAndroidView().getContext();
                // The progress indicator is dismissed in both callbacks, after the success steps
                // or before the error toast.
                activity.showCentralProgress("");
                ActManager.joinActivity(model.getActId(), new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The model's join status is set before the view is asked to refresh, so
                        // the refresh runs after the model records the join.
                        model.setJoinStatus(1);
                        getView().onUiRefresh();
                        showJoinSuccessDialog();
                        activity.dismissCentralProgress();
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        activity.dismissCentralProgress();
                        HttpErrorHandler.showErrorToast(error);
                    }
                });
                break;
            case PAY_JOINABLE:
            case PAY_WITH_COUPON_JOINABLE:
                showFeeDialog();
                break;
            // Every other status falls back to the detail screen.
            default:
                openDetail();
                break;
        }
    }

    /**
     * Returns silently if the model, the act or its calendar event is missing. The dialog gets the
     * event title and the act's image, price and code flag, and its button leads to the detail
     * screen.
     */
    private void showFeeDialog() {
        if (model == null) return;
        ActInstance act = ActManager.getActivityInstanceWithId(model.getActId());
        if (act == null) return;
        CalendarEventModel calendar = act.resolveCalendarEvent();
        if (calendar == null) return;
        FeeRequiredActJoinGuideDialogVM vm = new FeeRequiredActJoinGuideDialogVM(
                calendar.title,
                act.getHeadImageUrl(),
                act.getPrice(),
                act.isOpenCode(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail();
                    }
                }
        );
        getView().showFeeRequiredDialog(vm);
    }

    /**
     * Called from the join success callback. The official account is looked up by the model's
     * official account id and passed to the factory as returned; only a missing act or calendar
     * event stops the dialog.
     */
    final void showJoinSuccessDialog() {
        if (model == null) return;
        OfficialAccount account = ActManager.getOfficialAccount(model.getOfficialAccountId());
        ActInstance act = ActManager.getActivityInstanceWithId(model.getActId());
        if (act == null) return;
        CalendarEventModel calendar = act.resolveCalendarEvent();
        if (calendar == null) return;
        ActJoinSuccessDialogVM vm = ActJoinSuccessDialogVM.Factory.create(
                account,
                calendar,
                CalendarInstance.fromEventModel(calendar)
        );
        getView().showJoinSuccessDialog(vm);
    }
}
