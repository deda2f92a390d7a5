/*
 * Drives a two-page date and time picker inside a DateAndTimePickerActivity, with every page
 * reading and writing one shared PickerModel. Page 0 is a start-date calendar with an all-day
 * switch. Page 1 is either an end-date calendar when all-day is on, or a time page hosting a
 * TimeRangePickerFragment or TimeRangeSelectorFragment. Calendar clicks, year wheels and fragment
 * callbacks update the model first and then redraw views through refreshPage and
 * updateCalendarRange. Toggling all-day sets pendingRefresh so the pager rebuilds page 1, and
 * confirm hands the start and end seconds and the all-day flag back as the activity result.
 */
package com.velrizo.editevent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.velrizo.R;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.editevent.activity.DateAndTimePickerActivity;
import com.velrizo.editevent.enums.PickerType;
import com.velrizo.editevent.model.PickerModel;
import com.velrizo.editevent.widget.CalendarSelectView;
import com.velrizo.editevent.widget.PickerView;
import com.velrizo.editevent.widget.TimeRangePickerFragment;
import com.velrizo.editevent.widget.TimeRangeSelectorFragment;
import com.velrizo.utils.ZXDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickersAdapter extends PagerAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CalendarPickerView.OnDateSelectedListener, TimeRangePickerFragment.OnTimeChangeListener, TimeRangeSelectorFragment.OnDateOrTimeUpdatedListener
{

    /**
     * Tag used when the picker fragment replaces the content of the time page's container.
     */
    public static String timeRangePickerTag = "time_range_picker";
    /**
     * Tag used when the selector fragment replaces the same container, so only one of the two
     * fragments is attached at a time.
     */
    public static String timeRangeSelectorTag = "time_range_selector";
    
    /**
     * True from construction until a page builder clears it; while true, onCheckedChanged updates
     * the calendar flags but does not rewrite the model's dates.
     */
    boolean suppressCallbacks;
    /**
     * True for any picker type other than Both.
     */
    boolean singleMode;
    TextView timeFooterText = null;
    
    TextView timeRangeHeaderText = null;
    TimeRangePickerFragment timeRangePickerFragment = null;
    TimeRangeSelectorFragment timeRangeSelectorFragment = null;

    View timePageView = null;
    View endDateView = null;
    View startDateView;
    LayoutInflater inflater;
    PickerType pickerType;
    /**
     * Index 0 holds the start page and index 1 holds whichever second page the all-day flag
     * currently selects; instantiateItem and setSecondPageView swap index 1 in place.
     */
    public List<View> pageViews = new ArrayList<>();
    private LinearLayout startContainer,endContainer;

    ImageView confirmDateButton,endConfirmDateButton;
    ImageView cancelDateButton,endCancelDateButton;

    SwitchCompat allDaySwitch,endAllDaySwitch;


    RelativeLayout dateFooter,endDateFooter;

    ImageView confirmTimeButton;

    ImageView cancelTimeButton;

    RelativeLayout timeFooter;

    CalendarPickerView calendarPicker;

    CalendarSelectView startCalendarView,endCalendarView;



    private PickerModel model;
    private DateAndTimePickerActivity hostActivity;

    private TextView startYearText,endYearText;
    private TextView startMonthText,endMonthText;
    private TextView startDayText,endDayText;

    private TextView startYearAndMonthText,endYearAndMonthText;
    private TextView startWeekText,endWeekText;
    private PickerView startYearPicker,endYearPicker;
    /**
     * Holds the year last written by either updateStartDateViews or updateEndDateViews, so it can
     * belong to either page; MyOtherOnClickListener parses it as the wheel's initial year.
     */
    private String selectedYear;

    /**
     * Set once the start date page is built; from then on toggling all-day rebuilds the second page.
     */
    boolean ready;
    /**
     * Set by onCheckedChanged once ready is true; getItemPosition reads it to report the second
     * page as gone, so the pager re-instantiates it.
     */
    private boolean pendingRefresh;

    public PickersAdapter(DateAndTimePickerActivity context, PickerModel model) {
        this(context, model, PickerType.Both);
    }

    /**
     * Only stores collaborators; views are inflated lazily in instantiateItem. Callbacks start
     * suppressed so that the switch's initial setChecked during page construction cannot overwrite
     * the model's dates.
     */
    public PickersAdapter(DateAndTimePickerActivity context, PickerModel model, PickerType pickerType) {
        this.suppressCallbacks = true;

        this.singleMode = (pickerType != PickerType.Both);
        this.pickerType = pickerType;
        this.hostActivity = context;
        this.model = model;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The page count is fixed at two; what changes is which view occupies position 1.
        return 2;
    }

    /**
     * Does nothing until both pages exist. Otherwise it replaces index 1 with the end calendar
     * when the argument is true, or with the time page when it is false.
     */
    public void setSecondPageView(boolean isDefaultView){
        if(pageViews.size() == 2){
            pageViews.remove(1);
            if(isDefaultView==true){
                pageViews.add(endDateView);
            }else {
                pageViews.add(timePageView);
            }

        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The end-date page is built on the first call whatever the position, so endDateView
        // already exists when the start page's switch listener or a later all-day toggle swaps it
        // into index 1.
        if(null == endDateView){
            endDateView = createEndDateView(container);
        }
        // First population: the start page goes in first, then the second page chosen by the
        // current all-day flag. The time page is only inflated here when it is needed.
        if (0 == pageViews.size())
        {
            startDateView = createStartDateView(container);
            pageViews.add(startDateView);
            if(model.getAllDay()){
                pageViews.add(endDateView);
            }else {
                timePageView = createTimePageView(container);
                pageViews.add(timePageView);
            }

        }
        else if (2 == pageViews.size())
        {
            pageViews.remove(1);
            if (model.getAllDay())
            {
                endDateView.postInvalidate();
                pageViews.add(endDateView);
            }
            else
            {
                if (null == timePageView)
                {
                    timePageView = createTimePageView(container);
                }

                pageViews.add(timePageView);

            }

        }
        // The page view itself is the item key, which is what isViewFromObject compares against.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object)
    {
        // Removes the view from the container only; it stays in pageViews and is reused by the
        // next instantiateItem.
        container.removeView(pageViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The key is the view itself, so this is a plain identity match.
        return view.equals(object);
    }

    @Override
    public void onTimeChanged(int min, int max) {
        int startYear = model.getStartDate().getYear();
        int startMonth = model.getStartDate().getMonth();
        int startDay = model.getStartDate().getDay();

        ZXDate startDate = new ZXDate(startYear, startMonth, startDay, 0, 0, 0);

        long newStart = startDate.getTimeInSeconds() + min * ZXDate.SECONDS_PER_MINUTE;
        startDate = new ZXDate(newStart);

        model.setStartDate(startDate);

        long range = Math.max(1, max - min);
        long newEnd = startDate.getTimeInSeconds() + range * ZXDate.SECONDS_PER_MINUTE;
        ZXDate endDate = new ZXDate(newEnd);

        model.setEndDate(endDate);

        // Only the calendar page is redrawn; the time page is not rebuilt because the picker
        // fragment that sent these values already shows them.
        refreshPage(0);
    }

    @Override
    public void onDateOrTimeUpdated(ZXDate startDate, ZXDate endDate) {
        model.setStartDate(startDate);
        model.setEndDate(endDate);

        refreshFooterState();
        refreshPage(0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        Log.e("xs","onCheckedChanged(), isChecked = " + isChecked);
        model.setAllDay(isChecked);
        startCalendarView.setSelectMore(true);
        startCalendarView.setIsAllDay(model.getAllDay());
        if(endCalendarView != null){
            endCalendarView.setSelectMore(model.getAllDay());
            endCalendarView.setIsAllDay(model.getAllDay());
        }

        if (ready)
        {
            pendingRefresh = true;
             
            notifyDataSetChanged();
        }
        setSecondPageView(model.getAllDay());
        if (!suppressCallbacks)
        {
            if (isChecked)
            {
                // Turning all-day on rebuilds both ends from year, month and day only, dropping
                // their time of day, and then redraws both calendars and the end labels.
                model.setStartDate(new ZXDate(model.getStartDate().getYear(), model.getStartDate().getMonth(), model.getStartDate().getDay()));
                model.setEndDate(new ZXDate(model.getEndDate().getYear(), model.getEndDate().getMonth(), model.getEndDate().getDay()));
                updateCalendarRange(model.getStartDate(), model.getEndDate());

                updateEndDateViews(model.getStartDate());
                endDateView.postInvalidate();
                startDateView.postInvalidate();
            }
            else
            {
                // Turning all-day off: a start hour of 0 is treated as having no time. It is
                // replaced by the current time rounded by DateTimeUtils.roundUpToHalfHour, placed
                // on the start's own day. Any other start keeps its time.
                if (0 == model.getStartDate().getHour())
                {
                    ZXDate timeCenter = DateTimeUtils.roundUpToHalfHour(new ZXDate());
                    ZXDate start = model.getStartDate();
                    model.setStartDate(new ZXDate(start.getYear(), start.getMonth(), start.getDay(), timeCenter.getHour(), timeCenter.getMinute(), timeCenter.getSecond()));
                }
                else
                {
                    model.setStartDate(new ZXDate(model.getStartDate().getTimeInSeconds()));
                }

                // In timed mode the end is reset to exactly one hour after the start, so a 10:00
                // start gets an 11:00 end whatever the end was before.
                model.setEndDate(new ZXDate(model.getStartDate().getTimeInSeconds() + ZXDate.SECONDS_PER_HOUR));
                endDateView.postInvalidate();

                if (null != timePageView)
                {
                    timePageView.postInvalidate();
                }

                refreshPage(0);
                refreshPage(1);
            }
        }
    }

    @Override
    public int getItemPosition(Object object)
    {
        // While a toggle is pending and both pages exist, either candidate for position 1 is
        // reported as POSITION_NONE, so ViewPager destroys it and calls instantiateItem again. The
        // start page falls through to the PagerAdapter default, POSITION_UNCHANGED.
        if (pendingRefresh && pageViews.size() >= 2 && (object == timePageView || object == endDateView))
        {
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    @Override
    public void onDateSelected(Date startDate)
    {
        List<Date> mDates = calendarPicker.getSelectedDates();
        ZXDate startPos = new ZXDate(mDates.get(0).getTime() / 1000);
        ZXDate endPos = new ZXDate(mDates.get(mDates.size() - 1).getTime() / 1000);
        if (1 == mDates.size())
        {
            // A single day in all-day mode: start is that day's date-only value plus 8 hours, and
            // end is exactly one day after that start.
            if (model.getAllDay())
            {
                model.setStartDate(new ZXDate(startPos.getYear(), startPos.getMonth(), startPos.getDay()));
                model.setStartDate(new ZXDate(model.getStartDate().getTimeInSeconds() + 8L * ZXDate.SECONDS_PER_HOUR));
                model.setEndDate(new ZXDate(model.getStartDate().getTimeInSeconds() + ZXDate.SECONDS_PER_DAY));
            }
            else
            {
                // A single day in timed mode: start is the selected instant plus 8 hours, and end
                // is one hour later.
                model.setStartDate(new ZXDate(startPos.getTimeInSeconds() + 8L * ZXDate.SECONDS_PER_HOUR));
                model.setEndDate(new ZXDate(model.getStartDate().getTimeInSeconds() + ZXDate.SECONDS_PER_HOUR));
            }
        }
        else
        {
            // Several days in all-day mode: start is the first day's date-only value plus 8 hours,
            // and end is the last day's date-only value plus one day plus 8 hours. Selecting days
            // 3 to 5 therefore ends on day 6 plus 8 hours.
            if (model.getAllDay())
            {
                model.setStartDate(new ZXDate(startPos.getYear(), startPos.getMonth(), startPos.getDay()));
                model.setStartDate(new ZXDate(model.getStartDate().getTimeInSeconds() + 8L * ZXDate.SECONDS_PER_HOUR));
                model.setEndDate(new ZXDate(endPos.getYear(), endPos.getMonth(), endPos.getDay()));
                model.setEndDate(new ZXDate(model.getEndDate().getTimeInSeconds() + ZXDate.SECONDS_PER_DAY + 8L * ZXDate.SECONDS_PER_HOUR));
            }
            else
            {
                // Several days in timed mode: each end is the selected instant shifted by 12
                // hours, with no date-only truncation.
                model.setStartDate(new ZXDate(mDates.get(0).getTime() / 1000 + 12L * ZXDate.SECONDS_PER_HOUR));
                model.setEndDate(new ZXDate(mDates.get(mDates.size() - 1).getTime() / 1000 + 12L * ZXDate.SECONDS_PER_HOUR));
            }
        }
        // Only timed mode rebuilds page 1, because it is the time page that shows the new range;
        // the calendar pages are not refreshed here.
        if (!model.getAllDay())
        {

            refreshPage(1);

        }
    }

    @Override
    public void onDateUnselected(Date date)
    {

    }

    /**
     * Updates both pages' labels and month positions from the arguments, but re-initialises both
     * calendars from the model, so callers pass the model's own dates. The two trailing pending
     * dates are passed in opposite order for the start and end views.
     */
    public void updateCalendarRange(ZXDate mstartDate, ZXDate mendDate)
    {
        Calendar todayDate = Calendar.getInstance();
        todayDate.add(Calendar.YEAR, -1);
        updateStartDateViews(mstartDate);
        updateEndDateViews(mendDate);
        if(startCalendarView != null){
            startCalendarView.initDatesWithPending(model.getStartDate().toDate(),model.getEndDate().toDate(),model.getEndDate().toDate(),model.getStartDate().toDate());
            startCalendarView.postInvalidate();
        }
        if(endCalendarView != null){
            endCalendarView.initDatesWithPending(model.getStartDate().toDate(),model.getEndDate().toDate(),model.getStartDate().toDate(),model.getEndDate().toDate());
            endCalendarView.postInvalidate();
        }
    }

    private void showTimeRangePicker() {

        timeRangeSelectorFragment = null;

        timeRangePickerFragment = new TimeRangePickerFragment();
        timeRangePickerFragment
                .setRangeTouchEnabled(true)
                .setRange(model.getStartDate(), model.getEndDate())
                .setAutoScrollStep(10)
                .setSnapMinutes(5)
                .setEventTypeKey(model.getLabel())
                .setOnTimeChangeListener(this);

        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fr_time_range_picker_container, timeRangePickerFragment, timeRangePickerTag).commit();
        timeRangePickerFragment.hideShadow();

        // The header shows the start date in dot style. The footer text names the mode that a
        // footer tap switches to, which here is the selector.
        timeRangeHeaderText.setText(StringUtils.formatFullDateOf(model.getStartDate(), StringUtils.FormatStyle.DOT));
        timeFooterText.setText(getStringById(R.string.time_selector));
    }

    private void showTimeRangeSelector() {

        timeRangePickerFragment = null;

        timeRangeSelectorFragment = new TimeRangeSelectorFragment();

        timeRangeSelectorFragment.setDateTimeListener(this);
        timeRangeSelectorFragment.setPickerModel(model);

        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fr_time_range_picker_container, timeRangeSelectorFragment, timeRangeSelectorTag).commit();

        timeRangeHeaderText.setText(StringUtils.formatFullDateOf(model.getStartDate(), StringUtils.FormatStyle.DOT));
        timeFooterText.setText(getStringById(R.string.time_picker));
    }

    /**
     * Besides recolouring the label, this enables or disables the time footer, which is the
     * control that toggles between picker and selector.
     */
    private void updateFooterEnabled(boolean isEnabled) {
        if (isEnabled) {
            timeFooter.setEnabled(true);

            timeFooterText.setTextColor(ResUtils.getColor(R.color.event_type_blue));
        } else {
            timeFooter.setEnabled(false);

            timeFooterText.setTextColor(ResUtils.getColor(R.color.time_range_picker_footer_text_disable));
        }
    }

    /**
     * Position 0 redraws both calendars and brings the switch in line with the model. setChecked
     * is called only on a mismatch, because it would fire onCheckedChanged, which itself calls
     * refreshPage. Any other position rebuilds the picker fragment from the current range,
     * replacing the selector if it was shown, but only in timed mode.
     */
    private void refreshPage(int position) {
        switch (position) {
            case 0:


                updateCalendarRange(model.getStartDate(), model.getEndDate());
                boolean isAllDay = model.getAllDay();
                if (allDaySwitch.isChecked() != isAllDay) {
                    allDaySwitch.setChecked(isAllDay);
                }

                break;

            default:
                if (!model.getAllDay()) {
                    showTimeRangePicker();
                    refreshFooterState();
                }

                break;
        }
    }

    /**
     * Skipped until the start page has been inflated. The view's current month is offset by one
     * before comparing, then the calendar is stepped one month at a time. For example, a date in
     * month 5 of year Y against a view at year Y and month 2 gives (12Y+5)-(12Y+2+1)=2, so
     * nextMonth is called twice.
     */
    private void updateStartDateViews(ZXDate date){
        String dayOfWeek = date.getWeekDayShortName();
        if(startYearText != null){
            selectedYear = String.valueOf(date.getYear());
            startYearText.setText(selectedYear);
            startMonthText.setText(date.getMonth() + getStringById(R.string.month));
            startDayText.setText(String.valueOf(date.getDay()));
            startWeekText.setText(dayOfWeek);

            int targetIndex = (date.getYear() * 12 + date.getMonth()) - (startCalendarView.getCurrentYear() * 12 + startCalendarView.getCurrentMounth() + 1);
            int absIndex = Math.abs(targetIndex);
            for (int i = 0; i < absIndex; i++) {
                if(targetIndex>0){
                    startCalendarView.nextMonth();
                }else {
                    startCalendarView.prevMonth();
                }
            }
        }
    }
    /**
     * Same stepping as updateStartDateViews, applied to the end calendar. It also overwrites
     * selectedYear, so whichever of the two methods ran last decides that value.
     */
    private void updateEndDateViews(ZXDate date){
        String dayOfWeek = date.getWeekDayShortName();
        if(endYearText != null){
            selectedYear = String.valueOf(date.getYear());
            endYearText.setText(selectedYear);
            endMonthText.setText(date.getMonth() + getStringById(R.string.month));
            endDayText.setText(String.valueOf(date.getDay()));
            endWeekText.setText(dayOfWeek);

            int targetIndex = (date.getYear() * 12 + date.getMonth()) - (endCalendarView.getCurrentYear() * 12 + endCalendarView.getCurrentMounth() + 1);
            int absIndex = Math.abs(targetIndex);
            for (int i = 0; i < absIndex; i++) {
                if(targetIndex>0){
                    endCalendarView.nextMonth();
                }else {
                    endCalendarView.prevMonth();
                }
            }
        }
    }
    /**
     * Order matters here. Listeners are attached before setChecked(model.getAllDay()), so a switch
     * state change runs onCheckedChanged while callbacks are still suppressed and ready is still
     * false. That call only sets calendar flags. ready is then set, and suppression is lifted just
     * before returning.
     */
    private View createStartDateView(ViewGroup viewGroup)
    {

        View dateView = inflater.inflate(R.layout.item_date_picker, viewGroup, false);

        allDaySwitch = (SwitchCompat) dateView.findViewById(R.id.sb_is_all_day);
        startCalendarView = (CalendarSelectView) dateView.findViewById(R.id.cv_calender_picker);
        startCalendarView.setRangeMode(false);

        startYearText = (TextView)dateView.findViewById(R.id.tv_year);
        startMonthText = (TextView) dateView.findViewById(R.id.tv_mouth);
        startDayText = (TextView) dateView.findViewById(R.id.tv_day);

        startYearAndMonthText = (TextView) dateView.findViewById(R.id.tv_year_and_mouth);
        startWeekText = (TextView) dateView.findViewById(R.id.tv_week);
        startContainer = (LinearLayout)dateView.findViewById(R.id.ll_container);
        startYearPicker = (PickerView)dateView.findViewById(R.id.pv_select_year);

        startCalendarView.setSelectMore(true);
        // The format is only used to split a scrolled-to date into year and month strings for the
        // header.
        final SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd");
        startCalendarView.setOnItemClickListener(new CalendarSelectView.OnItemClickListener() {
            @Override
            public void onItemClick(Date startDate, Date endDate, Date clickDate) {
                onStartRangeSelected(startDate,endDate,clickDate);
            }
        });
        startCalendarView.setOnViewScrollListener(new CalendarSelectView.OnViewScrollListener() {
            @Override
            public void onScroll(Date date) {
                String str = dateFormat.format(date);
                String[] arr = str.split("-");
                startYearAndMonthText.setText(arr[0] + getStringById(R.string.year) + arr[1] + getStringById(R.string.month));
            }
        });
        int month = model.getStartDate().getMonth();
        // Zero-pads single-digit months, so month 3 becomes "03" between the year and month
        // suffixes.
        String yearMonth = new StringBuilder().append(model.getStartDate().getYear()).append(getStringById(R.string.year)).append(month < 10 ? "0" + month : month).append(getStringById(R.string.month)).toString();
        startYearAndMonthText.setText(yearMonth);
        startCalendarView.initDatesWithPending(model.getStartDate().toDate(),model.getEndDate().toDate(),model.getEndDate().toDate(),model.getStartDate().toDate());

        // confirm and cancel buttons
        confirmDateButton = (ImageView) dateView.findViewById(R.id.iv_confirm_date);
        cancelDateButton = (ImageView) dateView.findViewById(R.id.iv_cancel_date);
        dateFooter = (RelativeLayout) dateView.findViewById(R.id.rl_date_picker_footer);

        allDaySwitch.setOnCheckedChangeListener(this);

        ViewUtils.setClickListenerNoFast(confirmDateButton, OnRippleEndClickListener.wrap(this));
        ViewUtils.setClickListenerNoFast(cancelDateButton, OnRippleEndClickListener.wrap(this));
        ViewUtils.setClickListenerNoFast(dateFooter, this);
        allDaySwitch.setChecked(model.getAllDay());

        ready = true;
        updateCalendarRange(model.getStartDate(), model.getEndDate());
        // The year label opens a year wheel, and the month and day labels return to the calendar;
        // see MyOnClickListener.
        MyOnClickListener listener = new MyOnClickListener();
        startYearText.setOnClickListener(listener);
        startMonthText.setOnClickListener(listener);
        startDayText.setOnClickListener(listener);

        // Month and day start out highlighted, marking the calendar rather than the year wheel as
        // the active view.
        startDayText.setSelected(true);
        startMonthText.setSelected(true);

        suppressCallbacks = false;
        return dateView;
    }

    /**
     * Shared by start-calendar clicks and the start year wheel. The model takes the selection in
     * seconds. In all-day mode the end calendar mirrors the selection, and its labels show the
     * start day when the range fits in one day, otherwise the end day. In timed mode the time page
     * is rebuilt instead.
     */
    public void onStartRangeSelected(Date startDate, Date endDate,Date selectDate) {
        model.setStartDate(new ZXDate(startDate.getTime() / 1000));
        model.setEndDate(new ZXDate(endDate.getTime() / 1000));

        updateStartDateViews(model.getStartDate());
        if(model.getAllDay()){
            endCalendarView.initDates(selectDate,startDate,endDate);
            if(model.getStartDate().isSameDay(model.getEndDate())){
                updateEndDateViews(model.getStartDate());
            }else {
                updateEndDateViews(model.getEndDate());
            }
            endCalendarView.postInvalidate();
        }
        if (!model.getAllDay())
        {
            refreshPage(1);

        }
    }

    /**
     * Reuses the start page's layout, hiding its all-day switch and label, and puts the calendar
     * in range mode. No click listener is attached to this page's footer.
     */
    private View createEndDateView(ViewGroup viewGroup){
        View dateView = inflater.inflate(R.layout.item_date_picker, viewGroup, false);
        endAllDaySwitch = (SwitchCompat) dateView.findViewById(R.id.sb_is_all_day);
        endAllDaySwitch.setVisibility(View.INVISIBLE);
        endCalendarView = (CalendarSelectView) dateView.findViewById(R.id.cv_calender_picker);
        endCalendarView.setRangeMode(true);
        endYearText = (TextView)dateView.findViewById(R.id.tv_year);
        endMonthText = (TextView) dateView.findViewById(R.id.tv_mouth);
        endDayText = (TextView) dateView.findViewById(R.id.tv_day);

        endYearAndMonthText = (TextView) dateView.findViewById(R.id.tv_year_and_mouth);
        endWeekText = (TextView) dateView.findViewById(R.id.tv_week);
        endContainer = (LinearLayout)dateView.findViewById(R.id.ll_container);
        endYearPicker = (PickerView)dateView.findViewById(R.id.pv_select_year);

        endConfirmDateButton = (ImageView) dateView.findViewById(R.id.iv_confirm_date);
        endCancelDateButton = (ImageView) dateView.findViewById(R.id.iv_cancel_date);
        endDateFooter = (RelativeLayout) dateView.findViewById(R.id.rl_date_picker_footer);
        View allDayView = dateView.findViewById(R.id.tv_all_day);
        allDayView.setVisibility(View.INVISIBLE);

        endCalendarView.setSelectMore(true);
        final SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd");
        endCalendarView.setOnItemClickListener(new CalendarSelectView.OnItemClickListener() {
            @Override
            public void onItemClick(Date startDate, Date endDate, Date clickDate) {
                onEndRangeSelected(startDate,endDate,clickDate);
            }
        });
        endCalendarView.setOnViewScrollListener(new CalendarSelectView.OnViewScrollListener() {
            @Override
            public void onScroll(Date date) {
                String str = dateFormat.format(date);
                String[] arr = str.split("-");
                endYearAndMonthText.setText(arr[0] + getStringById(R.string.year) + arr[1] + getStringById(R.string.month));
            }
        });
        int month = model.getEndDate().getMonth();
        String yearMonth = new StringBuilder().append(model.getEndDate().getYear()).append(getStringById(R.string.year)).append(month < 10 ? "0" + month : month).append(getStringById(R.string.month)).toString();
        endYearAndMonthText.setText(yearMonth);
        // An end earlier than the start is clamped to the start, and this writes into the shared
        // model before either calendar is initialised.
        if(model.getEndDate().toDate().before(model.getStartDate().toDate())){
            model.setEndDate(model.getStartDate());
        }
        endCalendarView.initDatesWithPending(model.getStartDate().toDate(),model.getEndDate().toDate(),model.getStartDate().toDate(),model.getEndDate().toDate());
        ViewUtils.setClickListenerNoFast(endConfirmDateButton, OnRippleEndClickListener.wrap(this));
        ViewUtils.setClickListenerNoFast(endCancelDateButton, OnRippleEndClickListener.wrap(this));
        updateCalendarRange(model.getStartDate(), model.getEndDate());
        MyOtherOnClickListener listener = new MyOtherOnClickListener();
        endYearText.setOnClickListener(listener);
        endMonthText.setOnClickListener(listener);
        endDayText.setOnClickListener(listener);
        endDayText.setSelected(true);
        endMonthText.setSelected(true);
        return dateView;
    }

    /**
     * Mirror of onStartRangeSelected for end-calendar clicks and the end year wheel. The start
     * calendar is updated with updateDates rather than re-initialised. Start labels change only
     * when the range is a single day, and the time page is never refreshed from here.
     */
    public void onEndRangeSelected(Date startDate, Date endDate,Date selectDate) {
        model.setStartDate(new ZXDate(startDate.getTime() / 1000));
        model.setEndDate(new ZXDate(endDate.getTime() / 1000));

        updateEndDateViews(model.getEndDate());
        if(model.getAllDay()){
            startCalendarView.updateDates(selectDate,startDate,endDate);
            if(model.getStartDate().isSameDay(model.getEndDate())){
                updateStartDateViews(model.getEndDate());
            }
            startCalendarView.postInvalidate();
        }
    }

    /**
     * Lifting suppression here as well covers the case where this page is built on its own. The
     * initial mode is the picker when the current range passes isSelectionValid, and the selector
     * otherwise. The model listener keeps the footer's enabled state in step with date changes
     * from any source; it is registered each time this view is inflated.
     */
    private View createTimePageView(ViewGroup viewGroup)
    {
        View timeView = inflater.inflate(R.layout.item_time_picker_and_selector, viewGroup, false);

        confirmTimeButton = ((ImageView) timeView.findViewById(R.id.iv_confirm_time));
        cancelTimeButton = ((ImageView) timeView.findViewById(R.id.iv_cancel_time));
        timeFooter = (RelativeLayout) timeView.findViewById(R.id.rl_time_picker_footer);
        timeFooterText = (TextView) timeView.findViewById(R.id.tv_time_picker_footer_text);
        timeRangeHeaderText = (TextView) timeView.findViewById(R.id.tv_time_range_picker_header_text);

        ViewUtils.setClickListenerNoFast(confirmTimeButton, OnRippleEndClickListener.wrap(this));
        ViewUtils.setClickListenerNoFast(cancelTimeButton, OnRippleEndClickListener.wrap(this));
        ViewUtils.setClickListenerNoFast(timeFooter, this);

        suppressCallbacks = false;

        refreshFooterState();

        if (isSelectionValid()) {
            showTimeRangePicker();
        } else {
            showTimeRangeSelector();
        }

        model.addOnDateChangeListener(new PickerModel.OnDateChangeListener() {

            @Override
            public void onDateChanged(ZXDate startDate, ZXDate endDate) {
                refreshFooterState();
            }
        });

        return timeView;
    }

    /**
     * Enables the picker or selector toggle only while the model's range passes isSelectionValid.
     */
    public void refreshFooterState() {
        boolean isEnabled = isSelectionValid();
        updateFooterEnabled(isEnabled);
    }

    private boolean isSelectionValid() {
        ZXDate startDate = model.getStartDate();
        ZXDate endDate = model.getEndDate();

        // same day, or ending on the next day no later than 03:00
        boolean valid = startDate.isSameDay(endDate) || startDate.daysSince(endDate) == 1 && (endDate.getHour() < 3 || endDate.getHour() == 3 && endDate.getMinute() == 0 && endDate.getSecond() == 0);

        return valid;
    }

    /**
     * Has no effect while the selector mode is active, because the picker reference is then null.
     */
    public void refreshTimeRangePicker() {
        if (null != timeRangePickerFragment) {
            timeRangePickerFragment.hideShadow();
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent data;
        switch (v.getId())
        {
            case R.id.iv_confirm_time:
            case R.id.iv_confirm_date:
                // Start and end are returned in ZXDate seconds under the keys start, end and
                // is_all_day.
                data = new Intent();
                data.putExtra("start", model.getStartDate().getTimeInSeconds());
                data.putExtra("end", model.getEndDate().getTimeInSeconds());
                data.putExtra("is_all_day", model.getAllDay());
                hostActivity.setResult(Activity.RESULT_OK, data);
                hostActivity.finish();
                hostActivity.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                break;


            case R.id.iv_cancel_date:
            case R.id.iv_cancel_time:
                // Cancel returns no data.
                hostActivity.setResult(Activity.RESULT_CANCELED);
                hostActivity.finish();
                hostActivity.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                break;

            case R.id.rl_date_picker_footer:
                // The date footer toggles the switch, which goes through onCheckedChanged like a
                // direct tap.
                allDaySwitch.toggle();
                break;

            case R.id.rl_time_picker_footer:
                // A null picker reference means the selector is showing, so the tap switches to
                // the picker; otherwise it switches to the selector.
                if (null == timeRangePickerFragment) {
                    showTimeRangePicker();
                } else {
                    showTimeRangeSelector();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Shared by both label listeners, so opening the wheel on one page also lets a month or day
     * tap on the other page close that other page's wheel.
     */
    private boolean yearPickerShown = false;
    /**
     * Year label on the start page: hides the calendar container and shows a wheel of 30 years
     * starting at 2000, preselected from the label's text. A picked year shifts both start and end
     * by its difference from the start's year, which keeps the range length, and routes through
     * onStartRangeSelected. For example, picking two years above the start moves both dates
     * forward two years.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_year :
                    startYearText.setSelected(true);
                    startDayText.setSelected(false);
                    startMonthText.setSelected(false);
                    startContainer.setVisibility(View.GONE);
                    startYearPicker.setVisibility(View.VISIBLE);
                    ArrayList<String> yearArrayList = new ArrayList<String>();
                    for(int i=0;i<30;i++){
                        yearArrayList.add((2000 + i) + "");
                    }
                    int selectedInt = Integer.parseInt(startYearText.getText().toString());
                    startYearPicker.setData(yearArrayList);
                    startYearPicker.setSelected(selectedInt + "");
                    startYearPicker.setShowTextCountToThree(true);
                    startYearPicker.setHighlighted(true);
                    startYearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
                        @Override
                        public void onSelected(String text, int newX, int newY) {
                            int indexInt = Integer.parseInt(text) - model.getStartDate().getYear();
                            ZXDate newStartDate = model.getStartDate().addYears(indexInt);
                            ZXDate newEndDate = model.getEndDate().addYears(indexInt);
                            onStartRangeSelected(newStartDate.toDate(),newEndDate.toDate(),newStartDate.toDate());
                        }
                    });
                    yearPickerShown = true;
                    break;
                // Month and day labels return to the calendar, scrolled to the model's start date,
                // but only if a wheel was opened.
                case R.id.tv_mouth :
                case R.id.tv_day :
                    if(yearPickerShown){
                        startYearPicker.setVisibility(View.GONE);
                        startYearText.setSelected(false);
                        startDayText.setSelected(true);
                        startMonthText.setSelected(true);
                        startContainer.setVisibility(View.VISIBLE);
                        startCalendarView.setStartDate(model.getStartDate().toDate());
                        yearPickerShown = false;
                    }
                    break;
            }
        }
    }

    /**
     * End-page counterpart of MyOnClickListener. The wheel is preselected from selectedYear rather
     * than this page's label, and the year difference is measured from the end's year. Both dates
     * are shifted and passed to onEndRangeSelected, with the new end as the clicked date.
     */
    private class MyOtherOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_year :
                    endYearText.setSelected(true);
                    endDayText.setSelected(false);
                    endMonthText.setSelected(false);
                    endContainer.setVisibility(View.GONE);
                    endYearPicker.setVisibility(View.VISIBLE);
                    ArrayList<String> yearArrayList = new ArrayList<String>();
                    for(int i=0;i<30;i++){
                        yearArrayList.add((2000 + i) + "");
                    }
                    int selectedInt = Integer.parseInt(selectedYear);
                    endYearPicker.setData(yearArrayList);
                    endYearPicker.setSelected(selectedInt + "");
                    endYearPicker.setShowTextCountToThree(true);
                    endYearPicker.setHighlighted(true);
                    endYearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
                        @Override
                        public void onSelected(String text, int newX, int newY) {
                            int indexInt = Integer.parseInt(text) - model.getEndDate().getYear();
                            ZXDate newStartDate = model.getStartDate().addYears(indexInt);
                            ZXDate newEndDate = model.getEndDate().addYears(indexInt);
                            onEndRangeSelected(newStartDate.toDate(),newEndDate.toDate(),newEndDate.toDate());
                        }
                    });
                    yearPickerShown = true;
                    break;
                case R.id.tv_mouth :
                case R.id.tv_day :
                    if(yearPickerShown){
                        endYearPicker.setVisibility(View.GONE);
                        endYearText.setSelected(false);
                        endDayText.setSelected(true);
                        endMonthText.setSelected(true);
                        endContainer.setVisibility(View.VISIBLE);
                        // Returning from the wheel scrolls the end calendar to the model's end
                        // date.
                        endCalendarView.setEndDate(model.getEndDate().toDate());
                        yearPickerShown = false;
                    }
                    break;
            }
        }
    }

    /**
     * Resolves string resources through the host activity.
     */
    private String getStringById(int id) {
        return hostActivity.getString(id);
    }

    private Resources getAppResources() {
        return hostActivity.getResources();
    }
}
