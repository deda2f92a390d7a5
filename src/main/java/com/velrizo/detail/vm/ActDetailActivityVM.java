/*
 * View model for an act's detail screen. prepareData wraps the intent's event, instance and act
 * instance in an ActDetailModel, and the other methods read them back through getActDetailModel.
 * buildContent picks the show mode from whether the act is visible to the signed-in user. The
 * top-bar methods build a share button on the right plus a custom icon chosen by join state. After
 * a join succeeds, the screen is refreshed, a success dialog is offered and the view model
 * releases itself.
 */
package com.velrizo.detail.vm;

import android.view.View;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.transferdata.DetailActivityIntentData;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

public class ActDetailActivityVM extends DetailActivityVM {

    @Override
    public DetailModel getDetailModel() {
        return getActDetailModel();
    }

    @Override
    protected void buildContent() {
        // If the act is visible to this user, an existing multiple mode is kept, or the mode
        // switches to MULTIPLE_LEFT. If it is not visible, the mode is always SINGLE_WITH_TITLE.
        long userId = AccountManager.getUserId(ApplicationUtils.getAppContext());
        if (ActInstance.isVisibleFor(getActInstance(), getCalendarEventModel(), userId)) {
            if (!isMultipleMode()) {
                setShowMode(DetailActivity.ShowMode.MULTIPLE_LEFT);
            }
        } else {
            setShowMode(DetailActivity.ShowMode.SINGLE_WITH_TITLE);
        }
    }

    @Override
    protected TopBarItemVM.TopBarIconItemVM createCustomItem() {
        // A custom item is built only for a non-template act that has an official account. Members
        // who have joined get a white-tinted three-dot icon that opens member info, and others get
        // a share icon. Every other case returns null.
        if (getActInstance() != null && getActInstance().getOfficialAccount() != null && !getActInstance().isTemplateBased()) {
            return getActInstance().isJoined() ?
                    new TopBarItemVM.TopBarIconItemVM(new TintDrawableResVM(R.drawable.icon_three_dot, ResUtils.getColor(R.color.icon_white)), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMemberInfo();
                        }
                    }) :
                    new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_share_white, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareQrCode(false);
                        }
                    });
        } else {
            return null;
        }
    }

    @Override
    protected TopBarItemVM.TopBarTextItemVM createTitleItem() {
        // Acts supply no text title item.
        return null;
    }

    @Override
    protected TopBarItemVM createRightItem() {
        // Built regardless of act state or join state.
        return new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_share_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQrCode(false);
            }
        });
    }

    @Override
    protected boolean isFeedEnabled() {
        // The feed is turned off for acts.
        return false;
    }

    @Override
    protected void prepareData(DetailActivityIntentData intentData) {
        CalendarEventModel eventModel = intentData.getEventModel();
        CalendarInstance instance = intentData.getInstance();
        ActInstance actInstance = intentData.getActInstance();

        // Must stay an ActDetailModel, because getActDetailModel casts the model to that type.
        this.model = new ActDetailModel(instance, eventModel, actInstance, this);
    }

    public ActDetailModel getActDetailModel() {
        // The cast succeeds only when model holds an ActDetailModel, as prepareData sets it; a
        // null model is returned as null.
        return (ActDetailModel)model;
    }

    private ActInstance getActInstance() {
        return getActDetailModel().getActInstance();
    }

    @Override
    public String getExtraTitle() {
        ActInstance instance = getActInstance();
        // A head image URL that passes isWebUrl is returned with the banner suffix appended. A
        // missing act or a non-web URL yields an empty string rather than null.
        return instance != null && StringUtils.isWebUrl(instance.getHeadImageUrl()) ? StringUtils.withBannerSuffix(instance.getHeadImageUrl()) : "";
    }

    public void onJoinSuccess() {
        // The dialog is built from the model and activity before release() runs at the end.
        getActivity().onUiRefresh();
        showJoinSuccessDialog();
        this.release();
    }

    private void showJoinSuccessDialog() {
        // All four values must be non-null; otherwise no dialog is shown and nothing is reported.
        if (getActDetailModel() != null && getActDetailModel().getOfficialAccount() != null && getCalendarEventModel() != null && getCalendarInstance() != null) {
            ActJoinSuccessDialogVM dialogVM = ActJoinSuccessDialogVM.Factory.create(getActDetailModel().getOfficialAccount(), getCalendarEventModel(), getCalendarInstance());
            getActivity().showJoinSuccess(dialogVM);
        }
    }

    @Override
    public void showMemberInfo() {
        ActInstance actInstance = getActInstance();
        // With no act, or an act without calendar events, the base member-info screen is used.
        // Otherwise MemberInfoActivity is started with a view model built from the act instance.
        if (actInstance == null || actInstance.getCalendarEvents().isEmpty()) {
            super.showMemberInfo();
        } else {
            MemberInfoActivity.start(getContextActivity(), 1, createMemberInfoViewModel(actInstance));
        }
    }
}
