/*
 * Backs the detail screen of an activity event: it loads the activity instance and its server
 * state, and runs join, coupon and payment requests through ActManager. Construction records any
 * instance passed in, checks the event type and starts the server fetch. It also prepares WeChat
 * payment for paid statuses and registers a local broadcast receiver for follow changes of the
 * activity's official account. Results go to two view models: the activity one gets release()
 * calls after state changes, while the content one receives success and error callbacks. The
 * content view model must be set through setContentViewModel before join, pay or coupon replies
 * arrive. onUpdate frees the payment helper and unregisters the receiver.
 */
package com.velrizo.detail.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velrizo.account.AccountManager;
import com.velrizo.activity.ActManager;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.thirdparty.wechat.WechatPay;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.vm.ActDetailActivityVM;
import com.velrizo.detail.vm.ActDetailContentFragmentVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.log.LogManager;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.LogRequest;
import com.velrizo.models.OfficialAccount;

import org.json.JSONObject;

public class ActDetailModel extends DetailModel {

    private static final String TAG = "xs[ActivityDetailAM]";
    private ActDetailActivityVM activityViewModel;
    private BaseBroadcastReceiver accountReceiver;
    private ActInstance actInstance;
    /**
     * Coupon code stored only after the server accepted it. It is sent with the payment request
     * and stays null when no coupon was verified.
     */
    private String pendingToken;
    /**
     * Created only for the two payable statuses, either at construction or after the server
     * response updates the status.
     */
    private WechatPay wechatPay;
    private ActDetailContentFragmentVM contentViewModel;

    public ActDetailModel(CalendarInstance calendarInstance, CalendarEventModel event,
            ActInstance actInstance,
            ActDetailActivityVM viewModel) {
        super(calendarInstance, event);
        // Assigned before setModels so a passed-in instance skips the local lookup, and before
        // initWechatPay so its status decides whether payment is prepared.
        this.actInstance = actInstance;
        activityViewModel = viewModel;
        setModels(calendarInstance, event);
        initWechatPay();
        registerAccountReceiver();
    }

    private void registerAccountReceiver() {
        accountReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                long accountId = intent.getLongExtra("key_extra_account_id", -1L);
                // The flag is updated only when the broadcast concerns this activity's official
                // account; other accounts, and a missing instance, are ignored.
                if (getOfficialAccount() != null
                        && accountId == getOfficialAccount().getAccountId()) {
                    boolean isFollowed = intent.getBooleanExtra("key_extra_is_followed", false);
                    getOfficialAccount().setFollowed(isFollowed);
                    getActivityViewModel().release();
                }
            }
        };

        IntentFilter accFilter = new IntentFilter("SubscribeAccountChangedNotification");
        // Registered on the application-wide local broadcast manager; onUpdate is where it is
        // unregistered.
        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext())
                .registerReceiver(accountReceiver, accFilter);
    }

    // For different type of act, init different payment
    private void initWechatPay() {
        // Guarded so that repeated calls after each server response create the helper at most
        // once. Statuses other than the two paid joinable ones leave it null.
        if (actInstance != null && wechatPay == null) {
            switch (actInstance.getActStatus()) {
                case PAY_JOINABLE:
                case PAY_WITH_COUPON_JOINABLE:
                    wechatPay = new WechatPay();
                    break;
                default:
                    break;
            }
        }
    }

    private void setModels(CalendarInstance calendarInstance, CalendarEventModel event) {

        // source 8 marks activity events
        if (event.source != 8) {
            // A wrong event type is reported as a non-fatal exception instead of being thrown. No
            // lookup or server request is made, leaving actInstance as passed in.
            CrashUtils.logExceptionWithMessage(
                    "非活动日程错误地生成了活动Model",
                    new IllegalArgumentException("Events aren't activitys shouldn't be passed to "
                            + getClass().getSimpleName() + "!")
            );
        } else {
            // A locally found instance logs the Enter event here. handleActivityResponse logs it
            // only when it has to create the instance, so entry is logged at most once per model.
            if (actInstance == null) {
                actInstance = ActManager.getEventActivityInstance(event);
                if (actInstance != null) {
                    LogManager.logAct(LogRequest.ActLogType.Enter, actInstance);
                }
            }

            // The reply arrives asynchronously and may replace or update actInstance after the
            // constructor has returned.
            ActManager.getActivityInformation(
                    event.uid, event.originalTime,
                    AccountManager.getUserId(ApplicationUtils.getAppContext()),
                    new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            handleActivityResponse(response);
                        }

                        @Override
                        public void onFailure(HttpRequestError requestError) {
                            HttpErrorHandler.showErrorToast(requestError);
                        }
                    });
        }
    }

    protected void handleActivityResponse(JSONObject response) {
        JSONObject event = response.optJSONObject("event");
        // Reads event.template_instance. An existing instance is refilled in place, so references
        // held elsewhere see the new data.
        JSONObject instanceJson = event.optJSONObject("template_instance");
        if (actInstance == null) {
            actInstance = new ActInstance(instanceJson);
            LogManager.logAct(LogRequest.ActLogType.Enter, actInstance);
        } else {
            actInstance.fillFromJson(instanceJson);
        }
        if (activityViewModel != null) {
            activityViewModel.release();
        }
        // The status may have become a payable one, so payment setup is retried.
        initWechatPay();
    }

    public ActInstance getActInstance() {
        return actInstance;
    }

    public void setActInstance(ActInstance actInstance) {
        this.actInstance = actInstance;
    }

    public ActDetailActivityVM getActivityViewModel() {
        return activityViewModel;
    }

    public void joinActivity() {
        // actInstance must be non-null here, since its id is read directly.
        ActManager.joinActivity(actInstance.getActivityId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                actInstance.fillFromJson(response.optJSONObject("instance"));
                actInstance.setJoined(1);

                // Adds the current user with status 1 to both the instance participants and the
                // event attendees, each only if not already present, so repeated joins do not
                // create duplicates.
                CalendarAttendeeModel attendee = new CalendarAttendeeModel(
                        AccountManager.buildSelfContact(ApplicationUtils.getAppContext()));
                attendee.status = 1;
                if (!actInstance.containsParticipant(attendee)) {
                    actInstance.addParticipant(attendee);
                }

                if (!getEventModel().attendees.contains(attendee)) {
                    getEventModel().attendees.add(attendee);
                }
                contentViewModel.dismissProgressAndRefresh();
                contentViewModel.getActivityVM2().onJoinSuccess();
            }

            @Override
            public void onFailure(HttpRequestError requestError) {
                String msg = HttpErrorHandler.getErrorMessage(requestError);
                activityViewModel.showMessage(msg);
            }
        });
    }

    public boolean isJoined() {
        // False while no instance is loaded.
        return actInstance == null ? false : actInstance.isJoined();
    }

    /**
     * A missing instance and any non-positive price both return -1. For example, a price of 0
     * gives -1 and a price of 50 gives 50.
     */
    public int getPrice() {
        if (actInstance != null) {
            int price = actInstance.getPrice();
            if (price > 0) {
                return price;
            }
        }
        return -1;
    }

    public ActDetailContentFragmentVM getContentViewModel() {
        return contentViewModel;
    }

    public ActDetailModel setContentViewModel(ActDetailContentFragmentVM contentViewModel) {
        this.contentViewModel = contentViewModel;
        return this;
    }

    public void payActivity() {
        // pendingToken carries the verified coupon code, or null.
        ActManager.getPaymentInformation(actInstance.getActivityId(),
                pendingToken, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.d(TAG, "onSuccess() called with: response = [" + response + "]");

                        JSONObject instanceJson = response.optJSONObject("instance");

                        // An instance object in the reply is treated as a completed join and no
                        // WeChat payment is started. Otherwise the whole reply is handed to
                        // WechatPay as order data.
                        if (instanceJson != null) {
                            actInstance.fillFromJson(instanceJson);
                            actInstance.setJoined(1);
                            contentViewModel.onPaySuccess();
                        } else {
                            // 跳转微信支付界面
                            ViewUtils.showShortToast("正在跳转微信支付");

                            wechatPay.pay(getActivityViewModel().getActivity(), response,
                                    new WechatPay.WechatPayCallback() {
                                        @Override
                                        public void onSuccess() {
                                            actInstance.setJoined(1);
                                            contentViewModel.onPaySuccess();
                                        }

                                        @Override
                                        public void onFailure() {
                                            // 支付失败 刷新页面
                                            contentViewModel.refreshFollowState();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(HttpRequestError requestError) {
                        String msg = HttpErrorHandler.getErrorMessage(requestError);
                        contentViewModel.showJoinError(msg);
                    }
                });
    }

    public void submitPromoCode(final String code) {
        ActManager.verifyCoupon(code, actInstance.getActivityId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The code is kept only after the server accepts it, so payActivity never sends an
                // unchecked code.
                pendingToken = code;
                getContentViewModel().onCouponValid();
            }

            @Override
            public void onFailure(HttpRequestError requestError) {
                String msg = HttpErrorHandler.getErrorMessage(requestError);
                getContentViewModel().showErrorMessage(msg);
            }
        });
    }

    @Override
    public void onUpdate() {
        // Frees the payment helper and the broadcast receiver registered at construction; each is
        // null-checked first.
        if (wechatPay != null) {
            wechatPay.release();
        }
        if (accountReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext())
                    .unregisterReceiver(accountReceiver);
        }
    }

    public ActInstance.ActStatus getActStatus() {
        // Without a loaded instance, the status is one of the two NOT_INITIALIZED values, chosen
        // by whether the event is visible for the current user.
        if (getActInstance() == null) {
            return ActInstance.isVisibleFor(getActInstance(), getEventModel(),
                    AccountManager.getUserId(ApplicationUtils.getAppContext())) ?
                    ActInstance.ActStatus.NOT_INITIALIZED_JOINED
                    :
                    ActInstance.ActStatus.NOT_INITIALIZED_NOT_JOINED;
        } else {
            return getActInstance().getActStatus();
        }

    }

    public OfficialAccount getOfficialAccount() {
        // Null when no instance is loaded; the broadcast receiver relies on this to ignore
        // broadcasts.
        return actInstance == null ? null : actInstance.getOfficialAccount();
    }
}
