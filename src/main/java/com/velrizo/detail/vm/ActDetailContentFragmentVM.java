/*
 * Backs an activity's detail page. It builds the bottom bar from the activity's status and runs a
 * small payment and coupon state machine. The constructor registers this object on its
 * ActDetailModel, and the model is then asked to join, pay or check a coupon code. setPayStatus is
 * the only writer of payStatus. It stores the previous value in lastPayStatus, opens or closes the
 * choice panel and coupon dialog, and finally calls reloadBottomBar. Reloading goes back through
 * getBottomBar and buildPayBottomBar, which read payStatus to choose the button. So each state
 * change redraws the bar to match.
 */
package com.velrizo.detail.vm;

import android.text.TextUtils;
import android.view.View;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.detail.vm.abs.DetailContentFragmentVM;
import com.velrizo.detail.vm.act.BottomChoicesPanel1ItemViewModel;
import com.velrizo.detail.widget.ActDetailScrollableContent;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.feed.vm.SummaryFeedItemViewModel;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.log.LogManager;
import com.velrizo.models.ActInstance;
import com.velrizo.models.LogRequest;
import com.velrizo.models.OfficialAccount;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActDetailContentFragmentVM extends DetailContentFragmentVM {

    /**
     * Starts CLOSED and is changed only in setPayStatus; buildPayBottomBar and buildCouponItem
     * read it to choose the pay button and the coupon row.
     */
    private PayStatus payStatus = PayStatus.CLOSED;
    /**
     * Coupon input dialog, created on the first buildCouponDialog call and reused after that, so
     * its listeners are attached only once.
     */
    private AlertDialogVM alertDialog;


    /**
     * Set from outside through setScrollableContent; the time item's click handler uses it, so it
     * must be set before that item can be clicked.
     */
    private ActDetailScrollableContent scrollableContent;


    /**
     * 上一次显示dialog的状态，之所以要记录一下是因为如果上次是显示的输入框，那么本次要显示输入框之前，
     * 就要将输入框隐藏，否则会导致两个错开的dialog看着怪
     */
    private PayStatus lastPayStatus = null;

    @Override
    public DetailModel getModel() {
        return getDetailModel();
    }

    @Override
    public DetailActivityVM getActivityVM() {
        return getActivityVM2();
    }

    /**
     * The model keeps a reference to this view model through setContentViewModel, so it can reach
     * the methods below that report payment, coupon and join results.
     */
    public ActDetailContentFragmentVM(ActDetailModel model, DetailActivityVM activityVM) {
        super(model, activityVM);
        model.setContentViewModel(this);
    }

    /**
     * Half the configured dialog animation time; setPayStatus waits this long before opening the
     * choice panel after another dialog, so a configured 300 gives a 150 ms delay.
     */
    private static int getDialogAnimDelay() {
        return ResUtils.getInteger(R.integer.config_dialogAnimTime) / 2;
    }

    /**
     * Goes through the PAY_SUCCESS branch of setPayStatus, which refreshes the page, closes the
     * choice panel, tells the activity view model and logs.
     */
    public void onPaySuccess() {
        setPayStatus(PayStatus.PAY_SUCCESS);
    }


    public void dismissProgressAndRefresh() {
        getFragment().dismissProgress();
        getActivityVM2().release();
    }

    /**
     * True only when an instance exists, it is enabled, and the location name equals that exact
     * literal.
     */
    public boolean isDiscussionLocation() {
        return isInstanceEnabled() && "讨论区/直播间".equals(getLocationName());
    }

    public void showFeedPage() {
        getActivityVM2().getActivity().setCurrentPage(1);
    }

    /**
     * Does nothing when there is no account or it is already followed. Both callbacks check
     * isActivityReady first, so the fragment is not touched once the activity is gone. On success
     * the account is updated from the reply JSON and then forced to followed before release()
     * redraws.
     */
    public void followOfficialAccount() {
        final OfficialAccount account = getOfficialAccount();
        if (account != null && !account.isFollowed()) {
            getFragment().showProgress("");
            ActManager.followAccount(getOfficialAccount().getAccountId(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (getFragment().isActivityReady()) {
                        getFragment().dismissProgress();
                        account.updateFromJson(json);
                        account.setFollowed(true);
                        release();
                    }

                }

                @Override
                public void onFailure(HttpRequestError error) {
                    if (getFragment().isActivityReady()) {
                        getFragment().dismissProgress();
                        HttpErrorHandler.showErrorDialog(getFragment().getActivity(), error);
                    }
                }
            });
        }
    }


    @Override
    public String getTimeText() {
        return formatTime();
    }

    private String formatTime() {
        return StringUtils.formatInstanceDetail(getInstance());
    }


    /**
     * Builds a new bar on every call and replaces the bottomBar field. NOT_INITIALIZED returns
     * null, and the two pay statuses delegate to buildPayBottomBar, which relies on the bar
     * created here.
     */
    @Override
    public BottomBarViewModel getBottomBar() {
        ActInstance.ActStatus activity = getActStatus();
        bottomBar = new BottomBarViewModel();
        switch (activity) {
            case NOT_INITIALIZED_JOINED:
            case JOINED:
                bottomBar.setStyle(BottomBarViewModel.BottomBarStyle.ICON_TEXT_BUTTONS);

                //修改提醒
                BottomBarViewModel.IconTextButtonItemVM editBell = new BottomBarViewModel.IconTextButtonItemVM(
                        new TintDrawableResVM(R.drawable.icon_reminder, ResUtils.getColor(R.color.icon_blue)),
                        "修改提醒",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicks are ignored while the page is read-only, meaning while
                                // the status is uninitialized.
                                if (!isReadOnly()) {
                                    editReminder();
                                }
                            }
                        }
                );
                bottomBar.addItem(editBell);

                // The subclass hook may return null, in which case only the reminder and share
                // buttons are added.
                BottomBarViewModel.BottomBarItemVM createBottomBarItem = createBottomBarItem();
                if (createBottomBarItem != null)
                    bottomBar.addItem(createBottomBarItem);

                BottomBarViewModel.IconTextButtonItemVM share = new BottomBarViewModel.IconTextButtonItemVM(
                        new TintDrawableResVM(R.drawable.icon_share, ResUtils.getColor(R.color.icon_blue)),
                        "分享活动",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isReadOnly()) {
                                    onShare();
                                }
                            }
                        }
                );
                bottomBar.addItem(share);
                break;

            case NOT_INITIALIZED:
                bottomBar = null;
                break;

            case EXPIRED:
                bottomBar.setStyle(BottomBarViewModel.BottomBarStyle.FULL_COLOR_BUTTONS);
                bottomBar.setHeight(UnitUtils.dipToPx(48.0));

                // The expired button uses the invalid background at 95% alpha and has a null click
                // listener, so it only shows the message.
                int disableColor = XsColorUtils.applyAlpha(ResUtils.getColor(R.color.bg_btn_invalid), 0.95);

                BottomBarViewModel.FullColorButtonItemVM button =
                        new BottomBarViewModel.FullColorButtonItemVM(
                                ResUtils.getString(R.string.registration_expired),
                                ResUtils.getColor(R.color.text_white),
                                disableColor, null
                        );
                bottomBar.addItem(button);
                break;

            case NOT_INITIALIZED_NOT_JOINED:
            case FREE_JOINABLE:
                bottomBar.setStyle(BottomBarViewModel.BottomBarStyle.FULL_COLOR_BUTTONS);
                bottomBar.setHeight(UnitUtils.dipToPx(48.0));

                BottomBarViewModel.BottomBarItemVM joinBtn =
                        createButton(ResUtils.getString(R.string.join_immediately), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isReadOnly()) return;
                                joinActivity();
                            }
                        });
                bottomBar.addItem(joinBtn);

                break;

            case PAY_JOINABLE:
            case PAY_WITH_COUPON_JOINABLE:
                buildPayBottomBar();
                break;
        }

        // Every status except the two pay statuses closes the choice panel, so a panel left open
        // from a pay flow does not stay after the status changes.
        switch (activity) {
            case PAY_JOINABLE:
            case PAY_WITH_COUPON_JOINABLE:
                break;

            default:
                getFragment().dismissBottomChoices();
                break;
        }

        return bottomBar;
    }

    /**
     * Maps payStatus to a single button. CLOSED and PAY_SUCCESS fall into default, a join button
     * that only opens the pay flow through advancePayStatus. PAY_MONEY_ONLY and the two
     * coupon-open states go to payment. A valid coupon that still needs payment shows no button. A
     * coupon that covers everything joins directly.
     */
    private void buildPayBottomBar() {
        bottomBar.setStyle(BottomBarViewModel.BottomBarStyle.FULL_COLOR_BUTTONS);
        bottomBar.setHeight(UnitUtils.dipToPx(48.0));

        BottomBarViewModel.BottomBarItemVM payBtn = null;

        switch (payStatus) {
            case PAY_MONEY_ONLY:
                payBtn = createButton(
                        ResUtils.getString(R.string.go_to_pay),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToPayment();
                            }
                        }
                );
                break;

            case COUPON_OPEN_NO_INPUT_YET:
            case COUPON_OPEN_INPUTING:
                payBtn = createButton(
                        ResUtils.getString(R.string.go_to_pay),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToPayment();
                            }
                        }
                );
                break;

            case COUPON_OPEN_INPUT_VALID_NEED_PAY:
                payBtn = null;
                break;

            case COUPON_OPEN_INPUT_VALID_NO_MORE_PAY:
                payBtn = createButton(
                        ResUtils.getString(R.string.join_immediately),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                joinAfterCouponValid();
                            }
                        }
                );
                break;

            default:
                payBtn = createButton(
                        ResUtils.getString(R.string.join_immediately),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                advancePayStatus();
                                LogManager.logAct(LogRequest.ActLogType.JoinPaid, getActInstance());
                            }
                        }
                );
                break;
        }

        // payBtn stays null only for COUPON_OPEN_INPUT_VALID_NEED_PAY, which leaves the bar with
        // no buttons.
        if (payBtn != null) {
            bottomBar.addItem(payBtn);
        }
    }

    /**
     * Makes the same model call as goToPayment, but logs Pay with the instance id and zero amount
     * because the coupon covers the price.
     */
    private void joinAfterCouponValid() {
        getFragment().showProgress("");
        getDetailModel().payActivity();
        LogManager.logAct(LogRequest.ActLogType.Pay, getActInstance().getId(), 0, null, null);
    }

    private void goToPayment() {
        getFragment().showProgress("");
        getDetailModel().payActivity();
        LogManager.logAct(LogRequest.ActLogType.Pay, getActInstance());
    }

    /**
     * For coupon activities, reopens the last open state, so a coupon already accepted stays
     * applied. For example, VALID_NO_MORE_PAY then onHide gives CLOSED with last
     * VALID_NO_MORE_PAY, and the next click restores VALID_NO_MORE_PAY. Otherwise it starts at
     * COUPON_OPEN_NO_INPUT_YET. Other statuses do nothing.
     */
    private void advancePayStatus() {
        ActInstance.ActStatus as = getActStatus();
        switch (as) {
            case PAY_WITH_COUPON_JOINABLE:
                if (lastPayStatus != null && lastPayStatus != PayStatus.CLOSED) {
                    setPayStatus(lastPayStatus);
                } else {
                    setPayStatus(PayStatus.COUPON_OPEN_NO_INPUT_YET);
                }
                break;

            case PAY_JOINABLE:
                setPayStatus(PayStatus.PAY_MONEY_ONLY);
                break;

            default:
                break;
        }
    }


    protected ActInstance.ActStatus getActStatus() {
        return getDetailModel().getActStatus();
    }

    private OfficialAccount getOfficialAccount() {
        return getDetailModel().getOfficialAccount();
    }


    /**
     * The log type follows the price: above 0 it logs Pay, and 0 or below logs JoinFree. The
     * progress shown here is closed by the result handlers such as showJoinError.
     */
    protected void joinActivity() {
        getFragment().showProgress("");
        getDetailModel().joinActivity();
        if (getDetailModel().getActInstance().getPrice() > 0) {
            LogManager.logAct(LogRequest.ActLogType.Pay, getActInstance().getId(), 0, null, null);
        } else {
            LogManager.logAct(LogRequest.ActLogType.JoinFree, getActInstance());
        }
    }

    /**
     * Price, payment method and an optional coupon row. addItem drops a null coupon row, so
     * PAY_MONEY_ONLY gives a two-row panel.
     */
    private BottomChoicePanel1VM buildChoicePanel() {
        BottomChoicePanel1VM panel = new BottomChoicePanel1VM();
        panel.addItem(new BottomChoicesPanel1ItemViewModel("活动价格", getPriceText()));
        panel.addItem(new BottomChoicesPanel1ItemViewModel("支付方式", "微信支付", R.drawable.icon_wx_pay));
        panel.addItem(buildCouponItem());
        return panel;
    }

    private String getPriceText() {
        return StringUtils.formatYuanWithSymbol(getDetailModel().getPrice());
    }

    /**
     * Only two states produce a row; every other payStatus returns null and the panel omits it.
     */
    private BottomChoicesPanel1ItemViewModel buildCouponItem() {
        BottomChoicesPanel1ItemViewModel couponItem = null;
        switch (getPayStatus()) {
            case COUPON_OPEN_INPUT_VALID_NO_MORE_PAY:
                // The deduction shown is the full price, because this state means nothing is left
                // to pay.
                couponItem = new BottomChoicesPanel1ItemViewModel("已使用优惠码", "抵扣 " + getPriceText());
                break;

            case COUPON_OPEN_NO_INPUT_YET:
                couponItem = new BottomChoicesPanel1ItemViewModel("使用优惠码",
                        "去兑换", -1,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the coupon dialog through setPayStatus and closes this
                                // panel.
                                setPayStatus(PayStatus.COUPON_OPEN_INPUTING);
                                LogManager.logAct(LogRequest.ActLogType.Coupon, getActInstance());
                            }
                        },
                        true);
                break;

        }

        return couponItem;
    }

    public ActDetailModel getDetailModel() {
        return ((ActDetailModel) model);
    }

    private ActInstance getActInstance() {
        return getDetailModel().getActInstance();
    }




    public void openOfficialAccount() {
        startOfficialAccountActivity();
    }


    private void startOfficialAccountActivity() {
        OfficialAccountActivity.start(getFragment().getActivity(), getOfficialAccount());
    }


    @Override
    public void onOrganizerAvatarClick() {
        openOfficialAccount();
    }


    /**
     * A price of -1 means no price and yields null. Otherwise the text is the formatted amount,
     * the 元 suffix, and a coupon note when the instance has isOpenCode set.
     */
    @Override
    public String getPriceSummary() {
        String subjectText;

        int price = getDetailModel().getPrice();
        if (price == -1) {
            subjectText = null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(StringUtils.formatYuan(price)).append("元");
            if (supportsCoupon()) {
                stringBuilder.append(" · 支持优惠券");
            }
            subjectText = stringBuilder.toString();
        }

        return subjectText;
    }

    private boolean supportsCoupon() {
        return getDetailModel().getActInstance().isOpenCode();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * With no official account this returns an empty string; otherwise it returns the account's
     * logo URL passed through StringUtils.withListSuffix.
     */
    @Override
    public String getTitle() {
        OfficialAccount officialAccount = getOfficialAccount();
        if (officialAccount == null) {
            return "";
        }
        return StringUtils.withListSuffix(officialAccount.getLogoUrl());
    }

    /**
     * While the account is missing, only special-type events show the loading text; others get
     * null.
     */
    @Override
    public String getSubtitle() {
        OfficialAccount officialAccount = getOfficialAccount();
        String subtitle;
        if (officialAccount == null) {
            if (getEvent().isSpecialType()) {
                subtitle = "正在加载中...";
            } else {
                subtitle = null;
            }
        } else {
            subtitle = officialAccount.getName();
        }
        return subtitle;
    }

    @Override
    public int getEventColor() {
        return ResUtils.getColor(R.color.text_title);
    }


    @Override
    public boolean isReadOnly() {
        return ActInstance.ActStatus.isUninitialized(getActStatus());
    }

    public PayStatus getPayStatus() {
        return payStatus;
    }

    /**
     * lastPayStatus is written before payStatus, and the cancel button and advancePayStatus read
     * it later. For the panel states, a previous CLOSED shows the panel at once. Any other
     * previous state, such as the coupon dialog closing, delays the panel by getDialogAnimDelay.
     */
    public void setPayStatus(PayStatus payStatus) {
        lastPayStatus = this.payStatus;
        this.payStatus = payStatus;

        switch (payStatus) {
            case COUPON_OPEN_NO_INPUT_YET:
            case COUPON_OPEN_INPUT_VALID_NO_MORE_PAY:
                Runnable panelTask = new Runnable() {
                    @Override
                    public void run() {
                        getFragment().showBottomChoices(buildChoicePanel());
                    }
                };
                switch (lastPayStatus) {
                    case CLOSED:
                        panelTask.run();
                        getFragment().reloadBottomBar();
                        break;

                    default:
                        //如果之前显示的是输入框，那么要在输入框隐藏动画完成后再显示后面的面板，否则体验不好
                        ThreadUtils.postToMainThreadDelayed(panelTask, getDialogAnimDelay());
                        getFragment().reloadBottomBar();
                        break;
                }

                // Returns early because both branches above already reloaded the bar.
                return;


            // Shows the coupon dialog and closes the choice panel, so only one sheet is visible
            // while a code is typed.
            case COUPON_OPEN_INPUTING:
                getFragment().showAlert(buildCouponDialog());
                getFragment().dismissBottomChoices();

                break;
            case PAY_MONEY_ONLY:
                getFragment().showBottomChoices(buildChoicePanel());
                break;
            // Refreshes before closing the panel and notifying the activity view model of the
            // join.
            case PAY_SUCCESS:
                release();
                getFragment().dismissBottomChoices();
                getActivityVM2().onJoinSuccess();
                LogManager.logAct(LogRequest.ActLogType.FollowWindow, getActInstance());
                break;
        }

        getFragment().reloadBottomBar();

    }

    /**
     * Cancel restores lastPayStatus, which is the state before COUPON_OPEN_INPUTING, usually
     * NO_INPUT_YET, so the panel comes back after the delay. Confirm submits only when
     * checkCouponInput passes, and the dialog stays up until onCouponValid dismisses it.
     */
    private AlertDialogVM buildCouponDialog() {
        if (alertDialog == null) {

            alertDialog = new AlertDialogVM().setCancelable(false).setTitle((CharSequence) "请输入优惠码").setShowInput(true).setSubtitle("请输入6位优惠码").setNegativeButton(
                    new AlertDialogVM.AlertDialogButtonVM(ResUtils.getString(R.string.cancel), new AlertDialog.OnBtnClickWithInputListener() {
                        @Override
                        public void onClick(AlertDialog dialog, String text) {
                            dialog.dismiss();
                            setPayStatus(lastPayStatus);
                        }
                    })
            ).setCanceledOnTouchOutside(false).setPositiveButtonText(ResUtils.getString(R.string.sure), new AlertDialog.OnBtnClickWithInputListener() {
                @Override
                public void onClick(AlertDialog dialog, String text) {
                    if (checkCouponInput(text)) {
                        dialog.show();
                        submitCoupon(text);
                    }
                }
            });
        }

        return alertDialog;
    }

    /**
     * Rejects only null or empty text with a toast; any non-empty text passes, whatever its
     * length.
     */
    private boolean checkCouponInput(String text) {
        boolean legal = true;
        if (TextUtils.isEmpty(text)) {
            getFragment().showToast("优惠码为空，请输入优惠码");
            legal = false;
        }

        return legal;
    }

    private void submitCoupon(String text) {
        getFragment().showProgress("");
        getDetailModel().submitPromoCode(text);
    }


    /**
     * Each text change is submitted as a coupon code, and each submission shows the progress
     * indicator.
     */
    @Override
    public void onTextChanged(String string) {
        submitCoupon(string);
    }

    public ActDetailActivityVM getActivityVM2() {
        return (ActDetailActivityVM) super.getActivityVM();
    }


    public void showErrorMessage(String message) {
        getFragment().dismissProgress();
        getFragment().showToast(message);
    }


    /**
     * Order matters. The dialog is dismissed first, and the previous state is
     * COUPON_OPEN_INPUTING, so setPayStatus opens the panel with the coupon applied after the
     * animation delay.
     */
    public void onCouponValid() {
        getFragment().dismissProgress();
        getFragment().dismissAlert();
        setPayStatus(PayStatus.COUPON_OPEN_INPUT_VALID_NO_MORE_PAY);
    }

    /**
     * Hiding closes the pay flow unless the coupon dialog is open, so a half-typed code is not
     * lost.
     */
    @Override
    public void onHide() {
        super.onHide();

        if (getPayStatus() != PayStatus.COUPON_OPEN_INPUTING) {
            setPayStatus(PayStatus.CLOSED);
        }
    }

    /**
     * Shows a fixed hint toast followed by the server message.
     */
    public void showJoinError(String message) {
        getFragment().dismissProgress();
        ViewUtils.showShortToast("参加活动遇到了问题，请退出页面后重试。");
        ViewUtils.showShortToast(message);
    }


    public void refreshFollowState() {
        release();
    }


    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void onSummaryOp(SummaryFeedItemViewModel feedItem, String eventId, String instanceId, FeedFragmentViewModel.SummaryOp op) {

    }


    public boolean isOfficialAccountFollowed() {
        OfficialAccount account = getOfficialAccount();
        if (account == null) return false;
        return account.isFollowed();
    }

    /**
     * Participant display names in index order; empty when there is no instance.
     */
    public List<String> getItemNames() {
        List<String> list = new ArrayList<>();

        if (getActInstance() != null) {
            int count = getActInstance().getParticipantCount();
            for (int index = 0; index < count; index++) {
                list.add(getActInstance().getParticipant(index).displayName);
            }
        }

        return list;
    }

    /**
     * Returns -1 when there is no instance or the event recurs; otherwise the instance's own
     * limit.
     */
    public int getLimit() {
        //first 判空
        if (getActInstance() == null) return -1;

        if (getDetailModel().getEventModel().isRecurring()) {
            return -1;
        }

        return getActInstance().getLimit();
    }

    private boolean isInstanceEnabled() {
        return getActInstance() != null ? getActInstance().isEnabled() : false;
    }

    public TimeDeadlineAndReminderDialogVM buildTimeDialog() {
        return new TimeDeadlineAndReminderDialogVM(getTimeText(), getDeadlineText(), getReminderText());
    }


    /**
     * An empty alarm description shows the no-reminder text.
     */
    private String getReminderText() {
        String description = getAlarmDescription();
        return TextUtils.isEmpty(description) ? "不提醒" : description;
    }


    /**
     * Builds the relative-day text, then the date with weekday, then the time. With no instance or
     * no deadline it returns the no-deadline text.
     */
    private String getDeadlineText() {
        if (getActInstance() != null) {
            ZXDate t = getActInstance().getDeadline();
            if (t != null) {
                return StringUtils.formatDifferingDate(t, new ZXDate())
                        + StringUtils.formatChineseDateWithWeekday(t) + " " + StringUtils.formatTimeOf(t);
            }
        }
        return "无截止时间";
    }

    public ActDetailScrollableContent getScrollableContent() {
        return scrollableContent;
    }

    public void setScrollableContent(ActDetailScrollableContent scrollableContent) {
        this.scrollableContent = scrollableContent;
    }

    /**
     * The click builds a fresh time dialog each time and shows it through scrollableContent, which
     * must already be set.
     */
    public DetailNewStyleItemViewModel buildTimeItem() {
        DetailNewStyleItemViewModel item = new DetailNewStyleItemViewModel(
                R.drawable.icon_detail_time_2, getTimeText(),
                OnRippleEndClickListener.wrap(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getScrollableContent().showTimeDeadlineDialog(buildTimeDialog());
                    }
                })
        );
        return item;
    }

    public DetailNewStyleItemViewModel buildExtraItem() {
        return null;
    }


    public String getDetailLink() {
        return getActInstance() == null ? null : getActInstance().getDetailLink();
    }

    /**
     * Only joined statuses defer to the parent; every other status returns null rather than false.
     */
    @Override
    public Boolean isCompleted() {
        Boolean isCompleted;
        switch (getActStatus()) {
            case JOINED:
            case NOT_INITIALIZED_JOINED:
                isCompleted = super.isCompleted();
                break;

            default:
                isCompleted = null;
                break;
        }
        return isCompleted;
    }


    public boolean isPaidOnly() {
        return false;
    }

    /**
     * The states of the pay and coupon bottom flow; buildPayBottomBar, buildCouponItem and
     * setPayStatus each switch on it.
     */
    private enum PayStatus {
        /* 关闭面板 */
        CLOSED,
        /* 支持优惠券，打开面板，未输入优惠码 */
        COUPON_OPEN_NO_INPUT_YET,
        /* 支持优惠券，打开面板，输入了优惠码，还未完成验证 */
        COUPON_OPEN_INPUTING,
        /* 支持优惠券，打开面板，优惠码验证有效，还需要支付一部分金额 */
        COUPON_OPEN_INPUT_VALID_NEED_PAY,
        /* 支持优惠券，打开面板，优惠码验证有效，不需要额外的支付 */
        COUPON_OPEN_INPUT_VALID_NO_MORE_PAY,
        /* 不支持优惠券，打开面板，仅有支付方式，需要支付活动价格 */
        PAY_MONEY_ONLY,
        /* 支付成功 */
        PAY_SUCCESS,
    }

}
