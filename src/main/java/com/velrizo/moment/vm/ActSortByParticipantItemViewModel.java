/*
 * Builds the strings for one row of an act list sorted by participants, taken from an ActInstance.
 * The row shows a time line, title, location, publisher, formatted price, participant count and a
 * free flag, plus a type and click listener supplied by the caller. The time and location lines
 * are derived the same way as in the by-day row, and price and publisher are added on top. bindUi
 * stores the row's view. No setters exist, so the display fields stay as constructed.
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
import com.velrizo.moment.widget.ActSortByParticipantItemView;
import com.velrizo.utils.Timezone;

public class ActSortByParticipantItemViewModel implements IViewModel {

    private String timeLine;
    private String subtitle;
    private String location;
    private String publisher;
    private String name;

    /**
     * Ready-to-show price text. The separate free flag records the same decision as a boolean.
     */
    private String price;
    private String participantCount;
    private boolean free;

    /**
     * Stored and returned unchanged; this class gives the value no meaning of its own.
     */
    private int type;
    private View.OnClickListener clickListener;
    private ActSortByParticipantItemView view;

    @Override
    public void bindUi(IUI ui) {
        setView((ActSortByParticipantItemView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void release() {

    }

    public boolean isFree() {
        return free;
    }

    public static ActSortByParticipantItemViewModel createFromInstance(ActInstance act, int type, View.OnClickListener listener) {
        long ut = UnitUtils.secondsToMillis(act.getStart());
        String imageUrl = act.getHeadImageUrl();
        String eventTitle = act.getTitle();
        String dtString;
        // Uses the all-day label when the act's timezone equals Timezone.defaultId, and a clock
        // time otherwise.
        if (Timezone.defaultId.equals(act.getTimezone())) {
            dtString = ResUtils.getString(R.string.all_day);
        } else {
            dtString = StringUtils.formatTime(ut);
        }
        String timeString = "时间：" + StringUtils.formatFullDate(ut, StringUtils.FormatStyle.BACKSLASH) + " " + dtString;

        // Location comes from the first calendar event and gets the label prefix only when it is
        // non-empty.
        String location = act.getFirstCalendarEvent().locationName;
        if (!TextUtils.isEmpty(location)) {
            location = ResUtils.getString(R.string.edit_event_add_value_location_text) + "：" + location;
        }
        // Price is in cents, as in the moment row: 990 becomes 9.90元. A price of 0 or below gives
        // 免费 and sets free to true. Both use the same <= 0 test, so the text and the flag always
        // agree. The publisher line is the official account name after 发布：.
        return new ActSortByParticipantItemViewModel(
                timeString,
                eventTitle,
                location,
                "发布：" + act.getOfficialAccount().getName(),
                imageUrl,
                act.getPrice() <= 0 ? "免费" : String.format("%.2f元", act.getPrice() / 100f),
                String.valueOf(act.getParticipantCount()),
                act.getPrice() <= 0,
                type,
                listener);
    }

    public ActSortByParticipantItemViewModel(String timeLine, String subtitle, String location, String publisher, String name, String price, String participantCount, boolean free, int type, View.OnClickListener clickListener) {
        this.price = price;
        this.participantCount = participantCount;
        this.timeLine = timeLine;
        this.subtitle = subtitle;
        this.location = location;
        this.publisher = publisher;
        this.name = name;
        this.free = free;
        this.type = type;
        this.clickListener = clickListener;
    }

    public String getTimeLine() {
        return timeLine;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLocation() {
        return location;
    }

    public String getPublisher() {
        return publisher;
    }

    private String getName() {
        return name;
    }

    /**
     * A null name becomes an empty string for display.
     */
    public String getDisplayName() {
        return StringUtils.nullToEmpty(name);
    }

    public String getPrice() {
        return price;
    }

    public String getParticipantCount() {
        return participantCount;
    }

    public int getType() {
        return type;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setView(ActSortByParticipantItemView view) {
        this.view = view;
    }

    public ActSortByParticipantItemView getView() {
        return view;
    }
}
