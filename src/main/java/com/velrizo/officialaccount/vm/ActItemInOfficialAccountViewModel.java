/*
 * Holds the display strings for one activity item in an official account list. fromInstance builds
 * them from an ActInstance, and an ActItemInOfficialAccountView draws them. bindUi must attach
 * that view before onItemClick, because opening the detail page takes its Activity from the view's
 * context. release frees nothing here: it asks the bound view to redraw and does nothing when no
 * view is bound.
 */
package com.velrizo.officialaccount.vm;

import android.app.Activity;
import android.text.TextUtils;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.ActInstance;
import com.velrizo.officialaccount.widget.ActItemInOfficialAccountView;
import com.velrizo.utils.Timezone;
import com.velrizo.utils.ZXDate;

public class ActItemInOfficialAccountViewModel implements IViewModel {

    private String startTimeText;
    public String getStartTimeText() {
        return startTimeText;
    }
    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    //日期
    private String dateText;
    public String getDateText() {
        return dateText;
    }
    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    private String title;
    private String getTitleRaw() {
        return title;
    }
    /**
     * Returns the stored title passed through StringUtils.withListSuffix, the same helper the
     * account view model applies to the logo URL.
     */
    public String getTitleEllipsized() {
        return StringUtils.withListSuffix(title);
    }
    public void setTitle(String title) {
        this.title = title;
    }

    private String subtitle;
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    //地点
    private String locationText;
    public String getLocationText() {
        return locationText;
    }
    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    //具体的时间字符串
    private String dayText;
    public String getDayText() {
        return dayText;
    }
    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    private ActInstance actInstance;
    public ActInstance getActInstance() {
        return actInstance;
    }
    public void setActInstance(ActInstance actInstance) {
        this.actInstance = actInstance;
    }

    private ActItemInOfficialAccountView view;

    @Override
    public void bindUi(IUI ui) {
        // This is a cast, so binding any IUI other than an ActItemInOfficialAccountView throws
        // ClassCastException.
        setView((ActItemInOfficialAccountView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void release() {
        if (view != null) {
            view.onUiRefresh();
        }
    }

    public void setView(ActItemInOfficialAccountView view) {
        this.view = view;
    }

    public ActItemInOfficialAccountView getView() {
        return view;
    }

    public ActItemInOfficialAccountViewModel(String startTime, String date, String title, String subtitle, String dayText, String locationText, ActInstance actInstance) {
        this.startTimeText = startTime;
        this.dateText = date;
        this.title = title;
        this.subtitle = subtitle;
        this.dayText = dayText;
        this.locationText = locationText;
        this.actInstance = actInstance;
    }

    public static ActItemInOfficialAccountViewModel fromInstance(ActInstance instance) {
        // getStart is in seconds. Both secondsToMillis here and the "* 1000l" below turn it into
        // milliseconds for the formatters.
        long startSecond = instance.getStart();
        long startMillis = UnitUtils.secondsToMillis(startSecond);

        String date = StringUtils.formatWeekday(startMillis);
        String title = instance.getHeadImageUrl();
        String subtitle = instance.getTitle();

        //描述活动日期
        String dayText;
        // The ZXDate is built from the raw start value and is compared only by year with a ZXDate
        // for the current moment.
        ZXDate start = new ZXDate(instance.getStart());
        ZXDate today = new ZXDate();

        // Falls back to month/day text whenever formatRelativeDay returns empty for this day index.
        dayText = StringUtils.formatRelativeDay(DateTimeUtils.toDayIndex(instance.getStart() * 1000l));
        if (TextUtils.isEmpty(dayText)) {
            dayText = StringUtils.formatMonthDay(instance.getStart() * 1000l, StringUtils.FormatStyle.BACKSLASH);
        }

        //描述活动开始时间
        String startTimeText;
        // Within the current year, the text is the all-day string when the instance's timezone
        // equals Timezone.defaultId, and the formatted start time otherwise. In any other year, it
        // is the start year followed by the year string.
        if (start.getYear() == today.getYear()) {
            if (Timezone.defaultId.equals(instance.getTimezone())) {
                startTimeText = ResUtils.getString(R.string.all_day);
            } else {
                startTimeText = StringUtils.formatTime(startMillis);
            }
        } else {
            startTimeText = start.getYear() + ResUtils.getString(R.string.year);
        }

        //描述活动地点
        String locationText = null;
        // locationText stays null when there are no calendar events. An empty name from the first
        // event stays empty, without the label. A name X becomes the location label, a full-width
        // colon and then X.
        if (instance.getCalendarEvents().size() > 0) {
            locationText = instance.getFirstCalendarEvent().locationName;
            if (!TextUtils.isEmpty(locationText)) {
                locationText = ResUtils.getString(R.string.edit_event_add_value_location_text) + "：" + locationText;
            }
        }

        ActItemInOfficialAccountViewModel viewModel
                = new ActItemInOfficialAccountViewModel(dayText, date, title, subtitle, startTimeText, locationText, instance);
        return viewModel;
    }

    public void onItemClick() {
        openDetail();
    }

    private void openDetail() {
        // Needs a bound view whose context is an Activity. Otherwise getView or the cast fails.
        Activity activity = (Activity) getView().getAndroidView().getContext();
        DetailActivity.start(activity, actInstance);
    }
}
