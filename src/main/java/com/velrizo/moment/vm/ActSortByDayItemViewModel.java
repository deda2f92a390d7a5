/*
 * Builds the strings for one row of an act list grouped by day from an ActInstance: a clock-time
 * or all-day label, a full time line, and an optional location line. The click listener comes from
 * the caller and is kept as given. bindUi stores the row's view.
 */
package com.velrizo.moment.vm;

import android.text.TextUtils;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.widget.ActSortByDayItemView;
import com.velrizo.utils.Timezone;

public class ActSortByDayItemViewModel implements IViewModel {

    private String dateText;
    private String subtitle;
    private String timeLine;
    private String locationLine;
    private String name;

    private View.OnClickListener clickListener;
    private ActSortByDayItemView view;

    @Override
    public void bindUi(IUI ui) {
        setView((ActSortByDayItemView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    /**
     * act.getStart() is in seconds. It is converted to milliseconds once and used by both
     * formatters.
     */
    public static ActSortByDayItemViewModel createFromInstance(ActInstance act, View.OnClickListener listener) {
        long ut = UnitUtils.secondsToMillis(act.getStart());
        String imageUrl = act.getHeadImageUrl();
        String eventTitle = act.getTitle();
        String dtString;
        // When the act's timezone equals Timezone.defaultId, the label is the all-day string
        // instead of a clock time. The same label also ends the time line built below.
        if (Timezone.defaultId.equals(act.getTimezone())) {
            dtString = ResUtils.getString(R.string.all_day);
        } else {
            dtString = StringUtils.formatTime(ut);
        }
        // Result shape: 时间： then the BACKSLASH-style full date, a space, and the label from above.
        String timeString = "时间：" + StringUtils.formatFullDate(ut, StringUtils.FormatStyle.BACKSLASH) + " " + dtString;

        // Only the first calendar event's location is used. A null or empty location is passed
        // through without the label prefix.
        String location = act.getFirstCalendarEvent().locationName;
        if (!TextUtils.isEmpty(location)) {
            location = ResUtils.getString(R.string.edit_event_add_value_location_text) + "：" + location;
        }

        // The head image URL goes into name, and the time or all-day label goes into dateText.
        return new ActSortByDayItemViewModel(dtString, eventTitle, timeString, location, imageUrl, listener);
    }

    public ActSortByDayItemViewModel(String dateText, String subtitle, String timeLine, String locationLine, String name, View.OnClickListener clickListener) {
        this.dateText = dateText;
        this.subtitle = subtitle;
        this.timeLine = timeLine;
        this.locationLine = locationLine;
        this.name = name;
        this.clickListener = clickListener;
    }

    public String getDateText() {
        return dateText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTimeLine() {
        return timeLine;
    }

    public String getLocationLine() {
        return locationLine;
    }

    private String getName() {
        return name;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * A null name becomes an empty string for display.
     */
    public String getDisplayName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setView(ActSortByDayItemView view) {
        this.view = view;
    }

    public ActSortByDayItemView getView() {
        return view;
    }

    @Override
    public void release() {

    }
}
