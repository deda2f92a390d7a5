/*
 * Activity view model for an event's detail screen. prepareData wraps the intent's event and
 * instance in an EventDetailModel. buildContent picks the screen's show mode from the event's view
 * mode. The top bar gets a white three-dot icon whose tap opens member info or the full member
 * list, depending on that same mode. The feed is always enabled for this screen.
 */
package com.velrizo.detail.vm;

import android.support.annotation.NonNull;
import android.view.View;

import com.velrizo.R;
import com.velrizo.attendee.activity.AllMemberActivity;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.model.EventDetailModel;
import com.velrizo.detail.transferdata.DetailActivityIntentData;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

public class EventDetailActivityVM extends DetailActivityVM {
    @Override
    protected void buildContent() {
        // A new CalendarEventViewModel is built on each call, so the mode reflects the event as it
        // is now. It throws for an attendee status the mapping does not cover.
        CalendarEventViewModel vm = new CalendarEventViewModel(getCalendarEventModel());

        CalendarEventViewModel.ViewMode type = vm.getViewMode();

        switch (type) {
            case ACCEPTED:
            case READABLE:
                // ACCEPTED and READABLE switch to MULTIPLE_LEFT only when multiple mode is not
                // already on. LOCAL and NOT_ACCEPTED always use SINGLE_WITH_TITLE.
                if (!isMultipleMode()) {
                    setShowMode(DetailActivity.ShowMode.MULTIPLE_LEFT);
                }
                break;
            case LOCAL:
                setShowMode(DetailActivity.ShowMode.SINGLE_WITH_TITLE);
                break;
            case NOT_ACCEPTED:
                setShowMode(DetailActivity.ShowMode.SINGLE_WITH_TITLE);
                break;
        }
    }

    @Override
    @NonNull
    protected TopBarItemVM.TopBarIconItemVM createCustomItem() {
        return new TopBarItemVM.TopBarIconItemVM(
            new TintDrawableResVM(R.drawable.icon_three_dot, Integer.valueOf(ResUtils.getColor(R.color.icon_white))),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMembers();
                }
            });
    }

    /**
     * ACCEPTED shows member info and READABLE opens the full member list. LOCAL and NOT_ACCEPTED
     * only show an error toast. This differs from the content fragment's attendee click, where
     * NOT_ACCEPTED opens the full list.
     */
    private void showMembers() {
        CalendarEventViewModel vm = new CalendarEventViewModel(getCalendarEventModel());
        switch (vm.getViewMode()) {
            case ACCEPTED:
                showMemberInfo();
                break;
            case READABLE:
                openAllMembers();
                break;
            default:
                ViewUtils.showShortToast("数据错误,您没有权限查看成员信息");
                break;
        }
    }

    private void openAllMembers() {
        AllMemberActivity.start(getContextActivity(), getCalendarEventModel(), getCalendarInstance());
    }

    @Override
    protected void prepareData(DetailActivityIntentData data) {
        CalendarEventModel eventModel = data.getEventModel();
        CalendarInstance calendarInstance = data.getInstance();

        // The result is stored in the inherited model field.
        model = new EventDetailModel(calendarInstance, eventModel, this);
    }

    @Override
    protected boolean isFeedEnabled() {
        return true;
    }
}
