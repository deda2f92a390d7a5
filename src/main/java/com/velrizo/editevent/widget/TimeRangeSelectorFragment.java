/*
 * Lets the user pick an event's start and end on day, hour and minute wheels, reading and writing
 * both instants through a shared PickerModel rather than keeping its own copy. onCreateView binds
 * the views, fills the wheels and shows the start tab. Each wheel's select listener computes a new
 * instant in seconds and writes it to the model. It then rebuilds the day wheels and time texts
 * through refreshDisplay and reports both dates to the optional listener. Moving the start keeps
 * the event's duration, while moving the end onto or before the start pulls the start back to one
 * hour before the end.
 */
package com.velrizo.editevent.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.editevent.model.PickerModel;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

public class TimeRangeSelectorFragment extends Fragment {
    /**
     * Half-width of the day wheel: fillDateList writes offsets -20 through 19, so each list holds
     * 40 days with the base date at index 20.
     */
    private static final int DAY_RANGE = 20;

    PickerView pickerStartHour;
    PickerView pickerStartMinute;
    PickerView pickerEndHour;
    PickerView pickerEndMinute;
    PickerView pickerStartDay;
    PickerView pickerEndDay;
    LinearLayout startTab;
    LinearLayout endTab;
    LinearLayout startDatePickerContainer;
    LinearLayout endDatePickerContainer;
    TextView startTabText;
    TextView endTabText;
    TextView startDateText;
    TextView endDateText;
    TextView startMinuteText;
    TextView endMinuteText;

    int startHour, startMinute, endHour, endMinute;
    private PickerModel pickerModel;
    /**
     * With a step of 5 the minute wheels list 0 through 55, giving 12 entries.
     */
    private int minuteStep = 5;

    /**
     * Null until setDateTimeListener is called; every notifying path checks for null first.
     */
    OnDateOrTimeUpdatedListener dateTimeListener = null;

    /**
     * Receives both dates after the model has been updated by a wheel or by setStartTime.
     */
    public interface OnDateOrTimeUpdatedListener {
        void onDateOrTimeUpdated(ZXDate startDate, ZXDate endDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_time_range_selector, container, false);

        // Reads the model passed to setPickerModel, so that call must come before the view is
        // created or these reads hit a null model.
        ZXDate startDate = getStartDate();
        ZXDate endDate = getEndDate();
        startHour = startDate.getHour();
        startMinute = startDate.getMinute();
        endHour = endDate.getHour();
        endMinute = endDate.getMinute();

        pickerStartHour = (PickerView) view.findViewById(R.id.pv_start_hour);
        pickerStartMinute = (PickerView) view.findViewById(R.id.pv_start_minute);
        pickerStartDay = (PickerView) view.findViewById(R.id.pv_start_day);
        pickerEndDay = (PickerView) view.findViewById(R.id.pv_end_day);
        pickerEndHour = (PickerView) view.findViewById(R.id.pv_end_hour);
        pickerEndMinute = (PickerView) view.findViewById(R.id.pv_end_minute);
        startTab = (LinearLayout) view.findViewById(R.id.ll_date_and_time_picker_tab_start);
        endTab = (LinearLayout) view.findViewById(R.id.ll_date_and_time_picker_tab_end);
        startDatePickerContainer = (LinearLayout) view.findViewById(R.id.ll_start_date_picker_container);
        endDatePickerContainer = (LinearLayout) view.findViewById(R.id.ll_end_date_picker_container);
        startDateText = (TextView) view.findViewById(R.id.tv_picker_start_date);
        startMinuteText = (TextView) view.findViewById(R.id.tv_picker_start_min);
        endMinuteText = (TextView) view.findViewById(R.id.tv_picker_end_min);
        endDateText = (TextView) view.findViewById(R.id.tv_picker_end_date);
        startTabText = (TextView) view.findViewById(R.id.tv_date_and_time_picker_start);
        endTabText = (TextView) view.findViewById(R.id.tv_date_and_time_picker_end);

        startTabText.setSelected(true);
        endTabText.setSelected(false);

        pickerEndMinute.fiveStepMode = true;
        pickerStartMinute.fiveStepMode = true;

        // initPickers fills every wheel before setListeners attaches handlers, and switchTab(1)
        // then shows the start container.
        initPickers(startDate, endDate);
        setListeners();

        switchTab(1);

        return view;
    }

    /**
     * Labels the days from base minus 20 to base plus 19 in the same format that setupDayPickers
     * selects by text. The list is cleared first so it can be refilled on every refresh.
     */
    private void fillDateList(ZXDate baseDate, List<String> content) {
        content.clear();
        for (int i = -DAY_RANGE; i < DAY_RANGE; i++) {
            ZXDate date = baseDate.addDays(i);
            content.add(date.getMonth() + "月" + date.getDay() + "日" + "  " + date.getWeekDayName());
        }
    }

    /**
     * Fills the hour wheels with two-digit "00" to "23" and the minute wheels with two-digit
     * multiples of minuteStep, then selects the model's current hour and minute on each.
     */
    private void initPickers(ZXDate startDate, ZXDate endDate) {
        pickerStartDay.setMiddleTextSizeScale(0.88f);
        pickerStartDay.setOtherTextSizeScale(0.9f);
        pickerEndDay.setMiddleTextSizeScale(0.88f);
        pickerEndDay.setOtherTextSizeScale(0.9f);

        setupDayPickers(startDate, endDate);

        //Start time picker
        List<String> startTimeList = new ArrayList<>();
        List<String> startMinuteList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                startTimeList.add("0" + i);
            } else {
                startTimeList.add("" + i);
            }
        }
        // With a step of 5, i runs 0, 5, ..., 55; values below 10 get a leading zero, so 5 becomes
        // "05".
        for (int i = 0; i < 60; i += minuteStep) {
            if (i < 10) {
                startMinuteList.add("0" + i);
            } else {
                startMinuteList.add("" + i);
            }
        }
        pickerStartHour.setData(startTimeList);
        pickerStartMinute.setData(startMinuteList);

        //End time picker
        List<String> endTimeList = new ArrayList<>();
        List<String> endMinuteList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                endTimeList.add("0" + i);
            } else {
                endTimeList.add("" + i);
            }
        }
        for (int i = 0; i < 60; i += minuteStep) {
            if (i < 10) {
                endMinuteList.add("0" + i);
            } else {
                endMinuteList.add("" + i);
            }
        }
        pickerEndHour.setData(endTimeList);
        pickerEndMinute.setData(endMinuteList);

        pickerStartHour.setSelected(startDate.getHour());
        pickerStartMinute.setSelected(startDate.getMinute());
        pickerEndHour.setSelected(endDate.getHour());
        pickerEndMinute.setSelected(endDate.getMinute());
    }

    /**
     * Rebuilds both day lists centred on the given dates. After each refresh the selected day sits
     * at index DAY_RANGE, and later position deltas are measured from there.
     */
    private void setupDayPickers(ZXDate startDate, ZXDate endDate) {
        //Start day picker
        ArrayList<String> startDateList = new ArrayList<>();
        fillDateList(startDate, startDateList);
        pickerStartDay.setData(startDateList);
        // The label must be built exactly as in fillDateList so the text matches the entry for
        // offset zero.
        pickerStartDay.setSelected(startDate.getMonth() + "月" + startDate.getDay() + "日" + "  " + startDate.getWeekDayName());

        //End day picker
        ArrayList<String> endDateList = new ArrayList<>();
        fillDateList(endDate, endDateList);
        pickerEndDay.setData(endDateList);
        pickerEndDay.setSelected(endDate.getMonth() + "月" + endDate.getDay() + "日" + "  " + endDate.getWeekDayName());
    }

    private void setListeners() {
        pickerStartDay.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int newPisiton, int oldPosition) {
                ZXDate startDate = getStartDate();
                // The wheel reports positions, not dates, so the date moves by the index
                // difference: going from index 20 to 22 adds two days. setStartTime then moves the
                // end by the same amount.
                startDate = startDate.addDays(newPisiton - oldPosition);
                setStartTime(startDate.getTimeInSeconds());
            }
        });

        pickerEndDay.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int newPisiton, int oldPosition) {
                // Shifts only the end by whole days; the start moves only if it is no longer
                // before the end.
                setEndDate(new ZXDate(getEndDate().getTimeInSeconds() + (newPisiton - oldPosition) * ZXDate.SECONDS_PER_DAY));
                // Keeps start strictly before end: if the end lands at or before the start, the
                // start becomes end minus one hour. For example, an end of 09:00 with a start of
                // 09:30 gives a start of 08:00.
                if (getStartDate().getTimeInSeconds() >= getEndDate().getTimeInSeconds()) {
                    setStartDate(new ZXDate(getEndDate().getTimeInSeconds() - ZXDate.SECONDS_PER_HOUR));
                }
                refreshDisplay(getStartDate(), getEndDate());

                if (dateTimeListener != null) {
                    dateTimeListener.onDateOrTimeUpdated(getStartDate(), getEndDate());
                }
            }
        });

        pickerStartHour.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int newPisiton, int oldPosition) {
                // Replaces just the hour by subtracting the current hour in seconds and adding the
                // chosen one. A start of 09:30 with "14" selected gives 09:30 - 9h + 14h = 14:30.
                // The text is parsed because the wheel holds two-digit strings.
                long time = getStartDate().getTimeInSeconds()
                        - getStartDate().getHour() * ZXDate.SECONDS_PER_HOUR
                        + Long.parseLong(text) * ZXDate.SECONDS_PER_HOUR;
                setStartTime(time);
            }
        });

        pickerStartMinute.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int newPisiton, int oldPosition) {
                // Same replacement on the minute field, so 14:30 with "45" selected yields 14:45
                // while the hour and day stay.
                long time = getStartDate().getTimeInSeconds()
                        - getStartDate().getMinute() * ZXDate.SECONDS_PER_MINUTE
                        + Long.parseLong(text) * ZXDate.SECONDS_PER_MINUTE;
                setStartTime(time);
            }
        });

        pickerEndHour.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int newPisiton, int oldPosition) {
                // Same hour replacement applied to the end, followed by the same start-before-end
                // check as the end day wheel.
                long time = getEndDate().getTimeInSeconds()
                        - getEndDate().getHour() * ZXDate.SECONDS_PER_HOUR
                        + Long.parseLong(text) * ZXDate.SECONDS_PER_HOUR;
                setEndDate(new ZXDate(time));
                if (getStartDate().getTimeInSeconds() >= getEndDate().getTimeInSeconds()) {
                    setStartDate(new ZXDate(getEndDate().getTimeInSeconds() - ZXDate.SECONDS_PER_HOUR));
                }
                refreshDisplay(getStartDate(), getEndDate());

                if (dateTimeListener != null) {
                    dateTimeListener.onDateOrTimeUpdated(getStartDate(), getEndDate());
                }
            }
        });

        pickerEndMinute.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int newPisiton, int oldPosition) {
                long time = getEndDate().getTimeInSeconds()
                        - getEndDate().getMinute() * ZXDate.SECONDS_PER_MINUTE
                        + Long.parseLong(text) * ZXDate.SECONDS_PER_MINUTE;
                setEndDate(new ZXDate(time));
                if (getStartDate().getTimeInSeconds() >= getEndDate().getTimeInSeconds()) {
                    setStartDate(new ZXDate(getEndDate().getTimeInSeconds() - ZXDate.SECONDS_PER_HOUR));
                }
                refreshDisplay(getStartDate(), getEndDate());

                if (dateTimeListener != null) {
                    dateTimeListener.onDateOrTimeUpdated(getStartDate(), getEndDate());
                }
            }
        });

        // switchTab disables the tab that is already shown, so only the other tab responds to
        // clicks.
        startTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        endTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
            }
        });
    }

    /**
     * Moves the start to the given second and moves the end by the same amount, then refreshes and
     * notifies. With a start of 09:00 and an end of 10:30 the gap is 5400 seconds, so a new start
     * of 14:00 puts the end at 15:30.
     */
    public void setStartTime(long timeInSeconds) {
        // keep the event duration when moving the start
        long timeShift = getEndDate().getTimeInSeconds() - getStartDate().getTimeInSeconds();
        setStartDate(new ZXDate(timeInSeconds));
        setEndDate(new ZXDate(timeShift + getStartDate().getTimeInSeconds()));
        refreshDisplay(getStartDate(), getEndDate());

        if (dateTimeListener != null) {
            dateTimeListener.onDateOrTimeUpdated(getStartDate(), getEndDate());
        }
    }

    /**
     * Position 1 shows the start date container and 2 the end; any other value changes nothing.
     * Both cases rebuild all wheels from the model so the shown side matches the current dates.
     */
    private void switchTab(int position) {
        switch (position) {
            case 1:
                startTab.setEnabled(false);//start
                endTab.setEnabled(true);//end
                startDatePickerContainer.setVisibility(View.VISIBLE);
                endDatePickerContainer.setVisibility(View.GONE);
                startTabText.setSelected(true);
                endTabText.setSelected(false);
                initPickers(getStartDate(),getEndDate());
                refreshDisplay(getStartDate(), getEndDate());
                break;
            case 2:
                startTab.setEnabled(true);//start
                endTab.setEnabled(false);//end
                startDatePickerContainer.setVisibility(View.GONE);
                endDatePickerContainer.setVisibility(View.VISIBLE);
                startTabText.setSelected(false);
                endTabText.setSelected(true);
                initPickers(getStartDate(),getEndDate());
                refreshDisplay(getStartDate(), getEndDate());
                break;
        }
    }

    /**
     * Day wheels are rebuilt on every change because their lists are centred on the dates, while
     * the hour and minute lists keep their entries.
     */
    private void refreshDisplay(ZXDate startDate, ZXDate endDate) {
        setupDayPickers(startDate, endDate);
        updateTextViews(startDate, endDate);
    }

    /**
     * Writes two-digit hour and minute texts for both ends and re-selects the hour wheels by their
     * padded text. This way an hour changed indirectly, such as an end moved by setStartTime, also
     * shows on the wheels.
     */
    private void updateTextViews(ZXDate startDate, ZXDate endDate) {
        //text views
        int startMinute = startDate.getMinute();
        String startMinuteString = startMinute < 10 ? "0" + startMinute : "" + startMinute;
        int endMinute = endDate.getMinute();
        String endMinuteString = endMinute < 10 ? "0" + endMinute : "" + endMinute;
        // Despite its name, startDateText shows the start hour; the minute goes to its own view.
        startDateText.setText((startDate.getHour() < 10 ? "0" + startDate.getHour() : "" + startDate.getHour()));
        startMinuteText.setText(startMinuteString);
        endMinuteText.setText(endMinuteString);
        endDateText.setText(endDate.getHour() < 10 ? "0" + endDate.getHour() : "" + endDate.getHour());

        //hour pickers
        pickerStartHour.setSelected(StringUtils.padTwoDigits(startDate.getHour()));
        pickerEndHour.setSelected(StringUtils.padTwoDigits(endDate.getHour()));
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public TimeRangeSelectorFragment setDateTimeListener(OnDateOrTimeUpdatedListener dateTimeListener) {
        this.dateTimeListener = dateTimeListener;
        return this;
    }

    /**
     * Every accessor below goes through this model, so it must be set before onCreateView.
     */
    public void setPickerModel(PickerModel model){
        pickerModel = model;
    }

    /**
     * Handlers reread the model through these accessors after each write, so later checks see the
     * updated values.
     */
    private ZXDate getStartDate(){
        return pickerModel.getStartDate();
    }

    private void setStartDate(ZXDate startDate){
        pickerModel.setStartDate(startDate);
    }

    private ZXDate getEndDate(){
        return pickerModel.getEndDate();
    }

    private void setEndDate(ZXDate endDate){
        pickerModel.setEndDate(endDate);
    }
}
