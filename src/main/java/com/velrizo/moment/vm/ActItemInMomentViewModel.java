/*
 * Turns a MomentModel into the display strings for one act row in the moment list, and opens the
 * act's detail screen when the row is tapped. createFromMoment builds the title, time and fee
 * lines and a click listener. Later, bindUi stores the ActItemInMomentView, and the listener reads
 * that stored view, so a tap before bindUi would find no view. The location field carries the
 * act's head image URL rather than a place name.
 */
package com.velrizo.moment.vm;

import android.app.Activity;
import android.view.View;

import com.velrizo.R;
import com.velrizo.activity.ActManager;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.ActInstance;
import com.velrizo.models.MomentModel;
import com.velrizo.moment.widget.ActItemInMomentView;
import com.velrizo.utils.ZXDate;

import java.util.Locale;

public class ActItemInMomentViewModel implements IViewModel {

    private CharSequence title;
    private String location;
    private CharSequence time;
    private CharSequence fee;
    private View.OnClickListener clickListener;
    private ActItemInMomentView view;

    @Override
    public void bindUi(IUI ui) {
        setView((ActItemInMomentView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void release() {

    }

    /**
     * The listener may be null here. createFromMoment passes null and installs the real listener
     * afterwards.
     */
    public ActItemInMomentViewModel(CharSequence title, String location, CharSequence time, CharSequence fee, View.OnClickListener clickListener) {
        this.title = title;
        this.location = location;
        this.time = time;
        this.fee = fee;
        this.clickListener = clickListener;
    }

    /**
     * eventStartDate is overwritten with the moment's start time, so callers should pass a ZXDate
     * whose old value they no longer need. currentDate is passed only to the date-range formatter.
     */
    public static ActItemInMomentViewModel createFromMoment(final MomentModel moment, boolean isCreatedByMe, ZXDate currentDate, ZXDate eventStartDate) {
        String timeItem;
        String feeItem;
        // Must run before formatDateRangeChinese and formatTimeOf, because both read
        // eventStartDate.
        eventStartDate.setTimeInSeconds(moment.getStartTime());
        String date = StringUtils.formatDateRangeChinese(eventStartDate, currentDate);
        // The all-day check is made before isCreatedByMe, so an all-day moment shows the date and
        // the all-day label whoever created it.
        if (moment.isAllDay()) {
            timeItem = date + " " + ResUtils.getString(R.string.all_day);
        } else {
            // The creator's own rows show only the start's clock time followed by 开始, with no
            // date. getStartTime is in seconds and formatTime takes milliseconds, hence the
            // conversion.
            if (isCreatedByMe) {
                timeItem = StringUtils.formatTime(UnitUtils.secondsToMillis(moment.getStartTime())) + " 开始";
            } else {
                timeItem = date + " " + StringUtils.formatTimeOf(eventStartDate);
            }
        }

        // For the creator, the fee line is the publisher name plus 发布. For others, it is online
        // status, then type label, then a middle dot, then the price or 免费.
        if (isCreatedByMe) {
            feeItem = moment.getPublisherName() + " 发布";
        } else {
            int type = (int) moment.getEventType();
            StringBuilder sb = new StringBuilder();
            sb.append(CalendarColorUtils.EventTypeUtils.getOnlineStatus(type))
                    .append(CalendarColorUtils.EventTypeUtils.getTypeLabel(type))
                    .append(" · ");
            // price is stored in cents
            if (moment.getPrice() > 0) {
                // Example: a stored price of 1250 becomes 12.50元. A price of 0 or below takes the
                // 免费 branch instead.
                sb.append(String.format(Locale.getDefault(), "%.2f元", moment.getPrice() / 100f));
            } else {
                sb.append("免费");
            }
            feeItem = sb.toString();
        }

        // Built with a null listener first, because the listener below needs a reference to this
        // very object to reach its bound view.
        final ActItemInMomentViewModel viewModel = new ActItemInMomentViewModel(
                moment.getTitle(),
                StringUtils.nullToEmpty(moment.getActivityHeadImageUrl()),
                timeItem,
                feeItem,
                null);
        viewModel.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getView returns whatever bindUi last stored, and the activity is taken from that
                // view.
                Activity activity = viewModel.getView().getActivity();
                // When no ActInstance is found for the act id, the tap does nothing.
                ActInstance instance = ActManager.getActivityInstanceWithId(moment.getActId());
                if (instance != null) {
                    DetailActivity.start(activity, instance);
                }
            }
        });
        return viewModel;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTime() {
        return time;
    }

    public void setTime(CharSequence time) {
        this.time = time;
    }

    public CharSequence getFee() {
        return fee;
    }

    public void setFee(CharSequence fee) {
        this.fee = fee;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setView(ActItemInMomentView view) {
        this.view = view;
    }

    public ActItemInMomentView getView() {
        return view;
    }
}
