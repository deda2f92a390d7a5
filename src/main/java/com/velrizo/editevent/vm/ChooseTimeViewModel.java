/*
 * Backs the start/end time chooser of the event editor. It keeps the chosen start and end in
 * seconds, an all-day flag, the two display labels and which side (start or end) is active.
 * applyTimes fills any missing value from the event held by the EditEventViewModel, builds the
 * labels and refreshes the attached view. createTimePickerPanel builds a bottom panel with a start
 * and an end set of three wheels, either day/hour/minute or year/month/day. When those wheels stop
 * scrolling, their indices become seconds and go to EditEventViewModel.applyTimes, but only for
 * the active side; the view and the EditEventViewModel must both be set before any of this runs.
 */
package com.velrizo.editevent.vm;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.editevent.adapter.CustomNumericWheelAdapter;
import com.velrizo.editevent.widget.ChooseTimeView;
import com.velrizo.utils.ZXDate;

import java.util.concurrent.TimeUnit;

/**
 * Choose time
 */
public class ChooseTimeViewModel implements IViewModel {
    private static int sCounter;
    private static boolean sFlagUnused;
    /**
     * Wheel index 0 of the all-day year, month and day wheels maps to these base values, so index
     * = value - base in toPickerValues and value = index + base in calendarDateToSeconds; for
     * example month index 2 is month 3.
     */
    private static final int MIN_YEAR;
    private static final int MIN_MONTH = 1;
    private static final int MIN_DAY = 1;

    static {
        MIN_YEAR = 1949;
    }
    /**
     * Pads to two digits for the hour and minute wheels.
     */
    public NumericWheelAdapter.IntParamFunction<String> twoDigitFormatter;
    /**
     * One width per wheel of the date-time panel, in day, hour, minute order.
     */
    private static final int[] dateTimeWheelWidths ={
            160,
            85,
            85
    };
    private ChooseTimeView view;
    /**
     * Stored as passed to applyTimes, in seconds, before any all-day snapping to the start of the
     * day.
     */
    private long startTime;
    private long endTime;
    private boolean allDay;
    private EditEventViewModel editEventViewModel;
    /**
     * Shown only until the first applyTimes call replaces it.
     */
    private CharSequence startLabel = "11月6日 周日\n10:00";
    private CharSequence endLabel = "11月7日 周一\n10:00";
    /**
     * True when start is at or after end; applyTimes computes it on day-snapped values for all-day
     * events, while refreshStartAfterEnd compares the event's raw stored times.
     */
    private boolean startAfterEnd;
    /**
     * One width per wheel of the all-day panel, in year, month, day order.
     */
    private static final int[] allDayWheelWidths ={
            100,
            100,
            100
    };
    /**
     * Shared scratch date, created lazily by getWorkingDate and reused by toPickerValues,
     * calendarDateToSeconds and the day-wheel formatter; each use sets it fully before reading, so
     * no value carries over between calls.
     */
    private ZXDate workingDate;
    /**
     * Selects which picker's scroll results are applied: LEFT is the start picker, and any other
     * state counts as the end picker (see getStateIndex).
     */
    private State state = State.LEFT;
    private BottomTimePickerPanelViewModel timePickerPanel;
    private long savedStart;
    private long savedEnd;
    private boolean savedAllDay;
    /**
     * While true, setState ignores changes, so the active side stays fixed.
     */
    private boolean locked;

    @Override
    public void setUI(IUI iui) {
        setView((ChooseTimeView) iui);
    }

    @Override
    public IUI getUI() {
        return getView();
    }

    {
        // Values below 10 get a leading zero: 7 becomes "07", while 12 stays "12".
        twoDigitFormatter = new NumericWheelAdapter.IntParamFunction() {
            @Override
            public Object apply(int i) {
                return format(i);
            }

            public String format(int i) {
                return i < 10 ? "0" + i : "" + i;
            }
        };
    }

    public ChooseTimeView getView() {
        return view;
    }

    public void setView(ChooseTimeView view) {
        this.view = view;
    }

    @Override
    public void updateUI() {
        // Does nothing while no view is attached, so state can be changed before the view exists.
        if(getView() != null)
            getView().refresh(this);
    }

    public EditEventViewModel getEditEventViewModel() {
        return editEventViewModel;
    }

    public void setEditEventViewModel(EditEventViewModel editEventViewModel) {
        this.editEventViewModel = editEventViewModel;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public CharSequence getStartLabel() {
        return startLabel;
    }

    public void setStartLabel(CharSequence startLabel) {
        this.startLabel = startLabel;
    }

    public CharSequence getEndLabel() {
        return endLabel;
    }

    public void setEndLabel(CharSequence endLabel) {
        this.endLabel = endLabel;
    }

    public boolean refreshStartAfterEnd() {
        // Uses the event's stored times, not this model's fields; equal times count as start after
        // end.
        this.startAfterEnd = editEventViewModel.getEventModel().getEvent().startTime >= editEventViewModel.getEventModel().getEvent().endTime;
        return startAfterEnd;
    }

    public State getState() {
        return state;
    }

    public void setState(State s) {
        // Silently dropped while locked.
        if(!locked)
            this.state = s;
    }

    /**
     * Any null argument falls back to the edited event's stored start, end or all-day flag, so a
     * picker can pass only the value it changed.
     */
    public void applyTimes(@Nullable Long start, @Nullable Long end, @Nullable Boolean isAllDay) {
        if(start == null)
            start = editEventViewModel.getEventModel().getEvent().startTime;
        if(end == null)
            end = editEventViewModel.getEventModel().getEvent().endTime;
        if(isAllDay == null)
            isAllDay = editEventViewModel.getEventModel().getEvent().allDay;
        // The raw values are stored first; the snapping below only affects the comparison and the
        // labels.
        setAllDay(isAllDay);
        setStartTime(start);
        setEndTime(end);
        if(isAllDay) {
            // Truncates both times to the start of their day, so an all-day range starting and
            // ending on the same day gives start >= end.
            start = DateTimeUtils.startOfDaySeconds(start);
            end = DateTimeUtils.startOfDaySeconds(end);
        }
        startAfterEnd = start >= end;
        if(isAllDay) {
            // the all-day end is exclusive, so show the day before it
            ZXDate startDate = new ZXDate(start);
            ZXDate endDate = new ZXDate(end - TimeUnit.DAYS.toSeconds(1));
            CharSequence startLabel = buildDateLabel(startDate, true);
            CharSequence endLabel = buildDateLabel(endDate, true);
            setStartLabel(startLabel);
            setEndLabel(endLabel);
        } else {
            // Timed events show date and time, and the end is shown as is, with no one-day shift.
            setStartLabel(buildDateLabel(new ZXDate(start), false));
            setEndLabel(buildDateLabel(new ZXDate(end), false));
        }
        // Pushes the new labels to the view, if one is attached.
        updateUI();
    }

    /**
     * Today gives "今天，" plus month and day, other dates in the current year give month, day and
     * weekday name, and other years give year, month and day, for example "3月5日".
     */
    public static String formatDate(ZXDate date) {
        if (date.isToday()) {
            return "今天，" + date.getMonth() + "月" + date.getDay() + "日";
        } else {
            if (date.getYear() == new ZXDate().getYear())
                return date.getMonth() + "月" + date.getDay() + "日 " + date.getWeekdayName();
            return date.getYear() + "年" + date.getMonth() + "月" + date.getDay() + "日";
        }
    }

    @NonNull
    public static SpannableString buildDateLabel(ZXDate date, boolean isAllDay) {
        SpannableString string;
        if (!isAllDay) {
            String fullText = formatDate(date) + "\n" + formatTime(date);
            string = new SpannableString(fullText);
            // The span starts at the end of the date text, so the newline and the time get the
            // 17dip size and bold while the date keeps the view's default style.
            string.setSpan(new AbsoluteSizeSpan(UnitUtils.dipToPx(17.0)), formatDate(date).length(),
                    fullText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD), formatDate(date).length(),
                    fullText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String fullText = formatDate(date);
            string = new SpannableString(formatDate(date));
            // All-day labels get only the 17dip size over the whole text, with no bold.
            string.setSpan(new AbsoluteSizeSpan(UnitUtils.dipToPx(17.0)), 0, fullText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    /**
     * Zero-pads both fields: hour 9 and minute 5 give "09:05".
     */
    private static String formatTime(ZXDate date) {
        StringBuilder time = new StringBuilder();
        if (date.getHour() < 10) {
            time.append("0");
        }
        time.append("" + date.getHour()).append(":");
        if (date.getMinute() < 10) {
            time.append("0");
        }
        time.append("" + date.getMinute());
        return time.toString();
    }

    /**
     * The panel type follows the event's stored all-day flag, not this model's allDay field.
     * Adapters read the view's context, so setView must have been called or getViewContext throws
     * NullPointerException.
     */
    public BottomTimePickerPanelViewModel createTimePickerPanel() {
        BottomTimePickerPanelViewModel panel;
        if (editEventViewModel.getEventModel().getEvent().allDay) {
            panel = createAllDayPanel();
        } else {
            panel = createDateTimePanel();
        }
        panel.setOnPickerSelected(new VoidOneParamMethod<Integer>() {
            @Override
            public void call(Integer pickerId) {
                getView().onPickerSelected(pickerId);
            }
        });
        panel.setOnAllDayChanged(new VoidOneParamMethod<Boolean>() {
            @Override
            public void call(Boolean allDay) {
                // Only a real change of the flag is applied; start and end are passed as null so
                // they keep their stored values.
                if (allDay != editEventViewModel.getEventModel().getEvent().allDay) {
                    // apply all day immediately
                    getEditEventViewModel().applyTimes(null, null, allDay);
                }
            }
        });
        return panel;
    }

    /**
     * Each side gets a day-offset wheel, an hour wheel (0-23) and a minute wheel (0-59), preset
     * from the event's stored start or end.
     */
    private BottomTimePickerPanelViewModel createDateTimePanel() {
        BottomTimePickerPanelViewModel panel = new BottomTimePickerPanelViewModel();
        panel.setAllDay(false);
        ThreePickerWheelsViewModel startPickers = new ThreePickerWheelsViewModel();
        startPickers.setWheelWidths(dateTimeWheelWidths);
        startPickers.setSelectedIndices(toPickerValues(editEventViewModel.getEventModel().getEvent().startTime, false));
        startPickers.setAdapters(new WheelViewAdapter[] {
                createDayAdapter(), createHourAdapter(), createMinuteAdapter()});
        startPickers.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel.OnScrollAllFinishedListener() {
            @Override
            public void onScrollAllFinished(int selected0, int selected1, int selected2) {
                // Index 0 tells applyIfSelected this result is for the start side, applied only in
                // the LEFT state; end and the all-day flag stay null so they fall back to stored
                // values.
                applyIfSelected(
                        dayHourMinuteToSeconds(selected0, selected1, selected2),
                        null, null, 0
                );
            }
        });
        panel.setStartPickers(startPickers);
        ThreePickerWheelsViewModel endPickers = new ThreePickerWheelsViewModel();
        endPickers.setWheelWidths(dateTimeWheelWidths);
        endPickers.setSelectedIndices(toPickerValues(editEventViewModel.getEventModel().getEvent().endTime, false));
        endPickers.setAdapters(new WheelViewAdapter[]{createDayAdapter(), createHourAdapter(), createMinuteAdapter()});
        endPickers.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel.OnScrollAllFinishedListener() {
            @Override
            public void onScrollAllFinished(int selected0, int selected1, int selected2) {
                // Index 1 marks the end side, applied in any state other than LEFT.
                applyIfSelected(
                        null,
                        dayHourMinuteToSeconds(selected0, selected1, selected2),
                        null, 1
                );
            }
        });
        panel.setEndPickers(endPickers);
        panel.setOnPickerSelected(new VoidOneParamMethod<Integer>() {
            @Override
            public void call(Integer pickerId) {
                getView().onPickerSelected(pickerId);
            }
        });
        panel.setOnAllDayChanged(new VoidOneParamMethod<Boolean>() {
            @Override
            public void call(Boolean allDay) {
                if (allDay != editEventViewModel.getEventModel().getEvent().allDay) {
                    // apply all day immediately
                    getEditEventViewModel().applyTimes(null, null, allDay);
                }
            }
        });
        return panel;
    }

    private WheelViewAdapter createMinuteAdapter() {
        return new CustomNumericWheelAdapter(getViewContext(), 0, 59, twoDigitFormatter);
    }

    private WheelViewAdapter createHourAdapter() {
        return new CustomNumericWheelAdapter(getViewContext(), 0, 23, twoDigitFormatter);
    }

    /**
     * Wheel index i is a day offset; the formatter turns i days into a timestamp through
     * DateTimeUtils.fromDayOffsetMillis and labels it relative to the current date.
     */
    private WheelViewAdapter createDayAdapter() {
        return new CustomNumericWheelAdapter(getViewContext(), 0, Integer.MAX_VALUE - 2,
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply(int i) {
                        return format(i);
                    }

                    public String format(int i) {
                        long ts = DateTimeUtils.fromDayOffsetMillis(TimeUnit.DAYS.toMillis(i));
                        // Writes into the shared working date, so formatting a wheel item
                        // overwrites whatever it held.
                        getWorkingDate().setTimeInSeconds(TimeUnit.MILLISECONDS.toSeconds(ts));
                        return StringUtils.formatDifferingDateWithWeekday(getWorkingDate(), new ZXDate());
                    }
                });
    }

    /**
     * Wheels are year, month and day-of-month, with indices offset from the MIN_ constants. The
     * picker-selected and all-day callbacks for this panel are added by createTimePickerPanel.
     */
    private BottomTimePickerPanelViewModel createAllDayPanel() {
        BottomTimePickerPanelViewModel panel = new BottomTimePickerPanelViewModel();
        panel.setAllDay(true);
        // start picker view
        ThreePickerWheelsViewModel startPickers = new ThreePickerWheelsViewModel();
        startPickers.setWheelWidths(allDayWheelWidths);
        startPickers.setSelectedIndices(toPickerValues(editEventViewModel.getEventModel().getEvent().startTime, true));
        startPickers.setAdapters(new WheelViewAdapter[] {
                createYearAdapter(), createMonthAdapter(), createDayOfMonthAdapter()});
        startPickers.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel.OnScrollAllFinishedListener() {
            @Override
            public void onScrollAllFinished(int selected0, int selected1, int selected2) {
                applyIfSelected(calendarDateToSeconds(selected0, selected1, selected2), null, null, 0);
            }
        });
        panel.setStartPickers(startPickers);
        // end picker view
        ThreePickerWheelsViewModel endPickers = new ThreePickerWheelsViewModel();
        endPickers.setWheelWidths(allDayWheelWidths);
        // The all-day end is exclusive, so the end wheels are preset to the day before the stored
        // end.
        endPickers.setSelectedIndices(toPickerValues(editEventViewModel.getEventModel().getEvent().endTime - TimeUnit.DAYS.toSeconds(1), true));
        endPickers.setAdapters(new WheelViewAdapter[]{createYearAdapter(), createMonthAdapter(), createDayOfMonthAdapter()});
        endPickers.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel.OnScrollAllFinishedListener() {
            @Override
            public void onScrollAllFinished(int selected0, int selected1, int selected2) {
                // Adds the day back, so choosing day d stores the end as midnight of day d + 1.
                applyIfSelected(
                        null,
                        calendarDateToSeconds(selected0, selected1, selected2) + TimeUnit.DAYS.toSeconds(1),
                        null, 1
                );
            }
        });
        panel.setEndPickers(endPickers);
        return panel;
    }

    /**
     * Adds hours and minutes in seconds to the day value from DateTimeUtils.unitToDayCount; hour 9
     * and minute 30 add 34200 seconds.
     */
    private long dayHourMinuteToSeconds(int day, int hour, int minute) {
        return DateTimeUtils.unitToDayCount(day) + TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minute);
    }

    /**
     * Indices 0, 2, 4 give MIN_YEAR, month 3, day 5 at 00:00:00, returned in seconds.
     */
    private long calendarDateToSeconds(int year, int month, int day) {
        getWorkingDate().setYear(year + MIN_YEAR);
        getWorkingDate().setMonth(month + MIN_MONTH);
        getWorkingDate().setDay(day + MIN_DAY);
        getWorkingDate().setHour(0);
        getWorkingDate().setMinute(0);
        getWorkingDate().setSecond(0);
        return getWorkingDate().getTimeInSeconds();
    }

    /**
     * Lazily creates the scratch date on first use.
     */
    public ZXDate getWorkingDate() {
        if (workingDate == null) {
            workingDate = new ZXDate();
        }
        return workingDate;
    }

    /**
     * Inverse of the wheel conversions: seconds become the selected indices of the three wheels.
     */
    private int[] toPickerValues(long seconds, boolean isAllDay) {
        getWorkingDate().setTimeInSeconds(seconds);
        int[] data;
        if (!isAllDay) {
            data = new int[]{
                    DateTimeUtils.toDayIndex(TimeUnit.SECONDS.toMillis(seconds)),
                    getWorkingDate().getHour(),
                    getWorkingDate().getMinute()
            };
        } else {
            // Subtracts the same bases that calendarDateToSeconds adds, so month 3 and day 5 give
            // indices 2 and 4.
            data = new int[]{
                    getWorkingDate().getYear() - MIN_YEAR,
                    getWorkingDate().getMonth() - MIN_MONTH,
                    getWorkingDate().getDay() - MIN_DAY,
            };
        }
        return data;
    }

    /**
     * Index 0 is MIN_YEAR, so indices line up with the offsets used by toPickerValues.
     */
    private WheelViewAdapter createYearAdapter() {
        return new CustomNumericWheelAdapter(getViewContext(), MIN_YEAR, Integer.MAX_VALUE - 2,
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply(int i) {
                        return format(i);
                    }

                    public String format(int i) {
                        return i + "年";
                    }
                });
    }

    private WheelViewAdapter createMonthAdapter() {
        return new CustomNumericWheelAdapter(getViewContext(), MIN_MONTH, 12,
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply(int i) {
                        return format(i);
                    }

                    public String format(int i) {
                        return i + "月";
                    }
                });
    }

    /**
     * Lists days 1 to 31 with the day suffix.
     */
    private WheelViewAdapter createDayOfMonthAdapter() {
        return new CustomNumericWheelAdapter(getViewContext(), MIN_DAY, 31,
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply(int i) {
                        return format(i);
                    }

                    public String format(int i) {
                        return i + "日";
                    }
                });
    }

    /**
     * Needs an attached view; with none, the call on a null reference throws NullPointerException.
     */
    private Context getViewContext() {
        return getView().getUIContext();
    }

    /**
     * stateIdx is 0 for the start picker and 1 for the end picker; results from the side that is
     * not active are dropped. Matches go through EditEventViewModel.applyTimes, not this class's
     * own method.
     */
    private void applyIfSelected(@Nullable Long startTime, @Nullable Long endTime,
                                 @Nullable Boolean isAllDay, @NonNull Integer stateIdx) {
        if (stateIdx.equals(getStateIndex()))
            getEditEventViewModel().applyTimes(startTime, endTime, isAllDay);
    }

    /**
     * LEFT maps to 0; both RIGHT and NONE map to 1.
     */
    private Integer getStateIndex() {
        return state == State.LEFT ? 0 : 1;
    }

    public long getSavedStart() {
        return savedStart;
    }

    public void setSavedStart(long savedStart) {
        this.savedStart = savedStart;
    }

    public long getSavedEnd() {
        return savedEnd;
    }

    public void setSavedEnd(long savedEnd) {
        this.savedEnd = savedEnd;
    }

    public boolean isSavedAllDay() {
        return savedAllDay;
    }

    public void setSavedAllDay(boolean savedAllDay) {
        this.savedAllDay = savedAllDay;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Active side of the chooser, also used by applyIfSelected to route picker results.
     */
    public enum State {
        LEFT, RIGHT, NONE
    }
}
