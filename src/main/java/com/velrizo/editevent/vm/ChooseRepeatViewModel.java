/*
 * Drives a repeat-rule editor with a grid of preset repeat types, a custom editor (count and unit,
 * weekdays, or month days or an nth weekday) and an end-date picker, and turns the current choice
 * into an RRULE string such as FREQ=WEEKLY;INTERVAL=2. Bottom-bar buttons, wheel listeners and the
 * never-ends switch each change shared state, then call buildRrule. That state is repeatType,
 * mainEditType, monthEditType and the index arrays startDateValues, endDateValues and weekValues.
 * buildRrule reads it and passes the result to SaveRepeat. setQuickEditViewModel, setFragment and
 * attachView must be called before the listeners run, because they read the event start time,
 * update the fragment's texts and rebind the view.
 */
package com.velrizo.editevent.vm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.editevent.adapter.CustomNumericWheelAdapter;
import com.velrizo.editevent.fragment.ChooseRepeatFragment;
import com.velrizo.editevent.view.ChooseRepeatView;
import com.velrizo.editevent.widget.SwitchView;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the editor state between UI events and rebuilds the rule string after each change, so the
 * saved rule always follows the latest selection.
 */
public class ChooseRepeatViewModel implements IViewModel {
    /**
     * Reused date helper; dateToValues and computeTime both overwrite its fields, so its contents
     * reflect whichever of them ran last.
     */
    private ZXDate zxDate;
    /**
     * Zero-based wheel indices. startDateValues is the until date, counted from 1949, month 1 and
     * day 1, and both date wheels write it. endDateValues holds the custom count index, a middle
     * entry and the unit index. weekValues holds the ordinal index and the weekday index.
     */
    private int[] startDateValues = new int[3],
            endDateValues = new int[3], weekValues = new int[3];
    //    当前重复类型
    private int repeatType = 0;
    private String repeatDescription = "每天";
    /**
     * Saved by the grid click listener before repeatType changes, so callers can restore the
     * previous choice.
     */
    private int lastRepeatType;
    //    截止日期文字和生成的重复规则
    private String untilText = "永不截止", rrule = "";
    private QuickEditViewModel quickEditViewModel;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Which tab of the repeat bottom bar is active; switchEditType only recolours the buttons when
     * this changes.
     */
    private EditType editType = EditType.CHOOSE_REPEAT;
    private BottomBarViewModel repeatBottomBar, dateBottomBar;
    private BottomBarViewModel.FullColorButtonItemVM repeatButton,
            endDateButton, dayButton, weekButton;
    private ChooseRepeatView chooseRepeatView;
    //    选择开始结束日期
    private ThreePickerWheelsViewModel startDateWheels, endDateWheels,
            //    选择重复时长/周/重复的时间参数
            countWheels, weekDayWheels;
    /**
     * Offsets that turn wheel indices into calendar values: index 0 is year 1949, month 1 or day
     * 1.
     */
    private static final int START_YEAR = 1949, MIN_MONTH = 1, MIN_DAY = 1;
    /**
     * Weight triples passed to setWeights; the count and week wheels give their middle wheel
     * weight 1.
     */
    private static final int[] WHEEL_SCROLL_ALL = new int[]{100, 100, 100},
            WHEEL_SCROLL_DAY = new int[]{100, 1, 100},
            WHEEL_SCROLL_WEEK = new int[]{100, 1, 100};
    /**
     * Index 0 is Sunday, so a weekday index of 0 to 6 from the wheels or the selected-day lists
     * maps directly to a BYDAY code.
     */
    private static final String[] WEEKDAY_CODES = new String[]{"SU", "MO", "TU",
            "WE", "TH", "FR", "SA"};
    //        结束，日期，或者永远，默认永远
    private boolean neverEnds = true;
    private SwitchView.OnStateChangedListener stateChangedListener;
    private MonthEditType monthEditType = MonthEditType.DAY;
    private MainEditType mainEditType = MainEditType.DAY;
    /**
     * Display labels for the unit, ordinal and weekday wheels; each wheel adapter's range (0..3,
     * 0..4, 0..6) matches the length of the array it indexes, and weekNames is read from resources
     * at construction.
     */
    private String[] unitNames = new String[]{"天", "周", "月", "年"},
            orderNames = new String[]{"第一个", "第二个", "第三个", "第四个", "第五个"},
            weekNames = ZXApplication.getInstance().getResources().getStringArray(R.array.WeekDays);
    //    按月重复选择星期时的第几个和周几
    private String selectedOrderName = orderNames[0], selectedWeekName = weekNames[0];
    //    按月重复选择的日期，按周重复选择的周几，可多选
    private List<Integer> selectedMonthDays, selectedWeekDays;
    private ChooseRepeatFragment repeatFragment;

    private SaveRepeat saveRepeat;
    private FragmentCancelAndConfirm cancelConfirm;
    /**
     * Receives every rule string buildRrule produces, including the empty string for "no repeat",
     * so it must be set before any rebuild.
     */
    public interface SaveRepeat {
        public void onSave(String rrule);
    }
    public interface FragmentCancelAndConfirm {
        public void onCancel();
        public void onConfirm();
    }

    @Override
    public IUI getUI() {
        return getView();
    }

    public enum EditType {
        CHOOSE_REPEAT,
        CHOOSE_END_TIME;
    }

    /**
     * Both constructors build the two bottom bars first; this one leaves repeatType at 0, which
     * produces an empty rule.
     */
    public ChooseRepeatViewModel(SaveRepeat saveRepeat) {
        initRepeatBar();
        initDateBar();
        this.saveRepeat = saveRepeat;
    }

    /**
     * Starts in the custom mode, repeatType 7, so the first buildRrule reads the custom wheels'
     * state.
     */
    public ChooseRepeatViewModel(SaveRepeat saveRepeat, FragmentCancelAndConfirm cancelConfirm) {
        initRepeatBar();
        initDateBar();
        repeatType = 7;
        this.saveRepeat = saveRepeat;
        this.cancelConfirm = cancelConfirm;
    }

    /**
     * Builds the two-button tab bar; the first button starts blue with white text, the selected
     * look, matching the initial CHOOSE_REPEAT edit type.
     */
    private void initRepeatBar() {
        repeatBottomBar = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle
                .FULL_COLOR_BUTTONS);
        repeatButton = new BottomBarViewModel.FullColorButtonItemVM("重复方式",
                ResUtils.getColor(R.color.bg_white),
                ResUtils.getColor(R.color.event_type_blue), new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                switchEditType(EditType.CHOOSE_REPEAT);
            }
        });
        repeatBottomBar.addItem(repeatButton);
        endDateButton = new BottomBarViewModel.FullColorButtonItemVM("截止日期",
                ResUtils.getColor(R.color.black_333333),
                ResUtils.getColor(R.color.bg_white), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEditType(EditType.CHOOSE_END_TIME);
            }
        });
        repeatBottomBar.addItem(endDateButton);
    }

    /**
     * Builds the day/weekday tab bar for monthly custom rules; each click switches mode, rewrites
     * the fragment text and rebuilds the rule, so the fragment must be set first.
     */
    private void initDateBar() {
        dateBottomBar = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle
                .FULL_COLOR_BUTTONS);
        dayButton = new BottomBarViewModel.FullColorButtonItemVM("日期",
                ResUtils.getColor(R.color.bg_white),
                ResUtils.getColor(R.color.event_type_blue), new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                switchMonthEditType(MonthEditType.DAY);
                repeatFragment.updateRepeatText(repeatDescription);
                buildRrule();
            }
        });
        dateBottomBar.addItem(dayButton);
        weekButton = new BottomBarViewModel.FullColorButtonItemVM("星期",
                ResUtils.getColor(R.color.black_333333),
                ResUtils.getColor(R.color.bg_white), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMonthEditType(MonthEditType.WEEK_DAY);
                repeatFragment.updateRepeatText(repeatDescription);
                buildRrule();
            }
        });
        dateBottomBar.addItem(weekButton);
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it gives the chosen button blue
     * background and white text, the other white and black. It stores the mode, releases the bar
     * and asks the fragment to show the matching month editor.
     */
    private void switchMonthEditType(MonthEditType monthEditType) {
        if (!monthEditType.equals(getMonthEditType())) {
            int black = ResUtils.getColor(R.color.black_333333);
            int blue = ResUtils.getColor(R.color.event_type_blue);
            int white = ResUtils.getColor(R.color.bg_white);
            switch (monthEditType) {
                case DAY:
                    dayButton.setBackgroundColor(blue);
                    dayButton.setTextColor(white);
                    weekButton.setBackgroundColor(white);
                    weekButton.setTextColor(black);
                    break;
                case WEEK_DAY:
                    weekButton.setBackgroundColor(blue);
                    weekButton.setTextColor(white);
                    dayButton.setBackgroundColor(white);
                    dayButton.setTextColor(black);
                    break;
            }
            this.monthEditType = monthEditType;
            dateBottomBar.release();
            repeatFragment.updateMonthEditVisibility();
        }
    }

    /**
     * Same colour swap as switchMonthEditType for the repeat/end-date tabs; a change also rebinds
     * the view and rebuilds the rule, while choosing the current tab again does nothing.
     */
    private void switchEditType(EditType editType) {
        if (!editType.equals(getEditType())) {
            int black = ResUtils.getColor(R.color.black_333333);
            int blue = ResUtils.getColor(R.color.event_type_blue);
            int white = ResUtils.getColor(R.color.bg_white);
            switch (editType) {
                case CHOOSE_REPEAT:
                    repeatButton.setBackgroundColor(blue);
                    repeatButton.setTextColor(white);
                    endDateButton.setBackgroundColor(white);
                    endDateButton.setTextColor(black);
                    break;
                case CHOOSE_END_TIME:
                    endDateButton.setBackgroundColor(blue);
                    endDateButton.setTextColor(white);
                    repeatButton.setBackgroundColor(white);
                    repeatButton.setTextColor(black);
                    break;
            }
            this.editType = editType;
            repeatBottomBar.release();
            refreshView();
            buildRrule();
        }
    }

    @Override
    public void attachView(IUI ui) {
        this.chooseRepeatView = (ChooseRepeatView) ui;
    }

    public ChooseRepeatView getView() {
        return chooseRepeatView;
    }

    /**
     * Rebinding is skipped until attachView has supplied a view, so state changes made earlier are
     * shown on the first bind.
     */
    @Override
    public void refreshView() {
        if (getView() != null) {
            getView().bindViewModel(this);
        }
    }

    public EditType getEditType() {
        return editType;
    }

    public BottomBarViewModel getRepeatBottomBar() {
        return repeatBottomBar;
    }

    public BottomBarViewModel getDateBottomBar() {
        return dateBottomBar;
    }

    /**
     * Created once and cached. A grid click records the previous type, stores the new position,
     * rebuilds the rule and highlights the cell. Position 7 also opens the custom repeat editor,
     * which needs quickEditViewModel.
     */
    public AdapterView.OnItemClickListener getItemClickListener() {
        if (itemClickListener == null) {
            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id) {
                    lastRepeatType = repeatType;
                    repeatType = position;
                    buildRrule();
                    getView().getGridAdapter().setSelectedPosition(repeatType);
                    if (position == 7) {
                        quickEditViewModel.getEditViewModel().showCustomRepeat(ChooseRepeatViewModel.this);
                    }
                }
            };
        }
        return itemClickListener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener
                                             itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * On first call the wheels start at the event's start time, converted to indices from
     * 1949/1/1. Later calls reapply startDateValues, so edits made through either date wheel
     * survive a rebind.
     */
    public ThreePickerWheelsViewModel getStartDateWheels() {
        if (startDateWheels == null) {
            startDateWheels = new ThreePickerWheelsViewModel();
            startDateWheels.setWeights(WHEEL_SCROLL_ALL);
            startDateValues = dateToValues(quickEditViewModel.getEditViewModel().getEvent().startTime,
                    true);
            startDateWheels.setCurrentItems(startDateValues);
            startDateWheels.setAdapters(new WheelViewAdapter[]{createYearAdapter(),
                    createMonthAdapter(), createDayAdapter()});
            // Rebuilds once the initial indices are in place, so the rule's until part matches the
            // start date.
            buildRrule();
            startDateWheels.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel
                    .OnScrollAllFinishedListener
                    () {
                @Override
                public void onScrollAllFinished(int currentItem1, int currentItem2, int
                        currentItem3) {
                    // Keeps the end-date wheels showing the same date; getEndDateWheels must have
                    // run first, since endDateWheels is read here without a null check.
                    endDateWheels.syncCurrentItems(currentItem1, currentItem2, currentItem3);
                    startDateValues[0] = currentItem1;
                    startDateValues[1] = currentItem2;
                    startDateValues[2] = currentItem3;
                    onDateChanged(computeTime(currentItem1, currentItem2,
                            currentItem3), null, null, 0);
                }
            });
        } else {
            startDateWheels.setCurrentItems(startDateValues);
        }
        return startDateWheels;
    }

    /**
     * Grey variant of the date wheels that also writes startDateValues; the first call resets
     * those indices to the event's start time, overriding any earlier wheel choice.
     */
    public ThreePickerWheelsViewModel getEndDateWheels() {
        if (endDateWheels == null) {
            endDateWheels = new ThreePickerWheelsViewModel();
            endDateWheels.setWeights(WHEEL_SCROLL_ALL);
            startDateValues = dateToValues(quickEditViewModel.getEditViewModel().getEvent().startTime,
                    true);
            endDateWheels.setCurrentItems(startDateValues);
            endDateWheels.setAdapters(new WheelViewAdapter[]{createYearAdapterGray
                    (), createMonthAdapterGray(), createDayAdapterGray()});
            endDateWheels.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel
                    .OnScrollAllFinishedListener() {
                @Override
                public void onScrollAllFinished(int currentItem1, int currentItem2, int
                        currentItem3) {
                    startDateValues[0] = currentItem1;
                    startDateValues[1] = currentItem2;
                    // Clamps the day to the chosen month's length because the day wheel always
                    // offers 31 days. Example: month index 1 (February) in a non-leap year has
                    // maximum 28, so a day index of 30 becomes 27, the 28th.
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(currentItem1 + START_YEAR, currentItem2 + MIN_MONTH - 1, 1);
                    startDateValues[2] = Math.min(currentItem3,
                            calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - MIN_DAY);
                    // Picking a date implies the rule now ends, so the never-ends flag is cleared
                    // before the rebuild adds UNTIL.
                    neverEnds = false;
                    buildRrule();
                    refreshView();
                }
            });
        } else {
            endDateWheels.setCurrentItems(startDateValues);
        }
        return endDateWheels;
    }

    /**
     * Count wheel runs 1 to 99; its selected index is 0-based, so buildRrule adds 1 to get the
     * interval.
     */
    private WheelViewAdapter createCountAdapter() {
        return new CustomNumericWheelAdapter(getContext(), 1, 99,
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply(int param) {
                        return format(param);
                    }

                    public String format(int param) {
                        return param + "";
                    }
                });
    }

    /**
     * Index 0 to 4 shown as the matching orderNames entry; buildRrule adds 1 to this index to form
     * the BYDAY ordinal.
     */
    private WheelViewAdapter createOrderAdapter() {
        return new CustomNumericWheelAdapter(getContext(), 0, 4,
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply(int param) {
                        return format(param);
                    }

                    public String format(int param) {
                        return orderNames[param];
                    }
                });
    }


    /**
     * Index 0 to 3 maps to the units in unitNames and, in the count listener, to MainEditType DAY,
     * WEEK, MONTH and YEAR.
     */
    private WheelViewAdapter createUnitAdapter() {
        return new CustomNumericWheelAdapter(getContext(), 0, 3,
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply(int param) {
                        return format(param);
                    }

                    public String format(int param) {
                        return unitNames[param];
                    }
                });
    }

    private WheelViewAdapter createWeekAdapter() {
        return new CustomNumericWheelAdapter(getContext(), 0, 6, new
                NumericWheelAdapter.IntParamFunction() {
            @Override
            public Object apply(int param) {
                return format(param);
            }

            public String format(int param) {
                return weekNames[param];
            }
        });
    }

    /**
     * Year wheel starts at START_YEAR, so a wheel index plus 1949 gives the year, as dateToValues
     * and computeTime assume.
     */
    private WheelViewAdapter createYearAdapter() {
        return new CustomNumericWheelAdapter(getContext(), START_YEAR, Integer
                .MAX_VALUE - 2, new NumericWheelAdapter.IntParamFunction() {
            @Override
            public Object apply(int param) {
                return format(param);
            }

            public String format(int param) {
                return param + "年";
            }
        });
    }

    private WheelViewAdapter createYearAdapterGray() {
        return new CustomNumericWheelAdapter(getContext(), START_YEAR, Integer
                .MAX_VALUE - 2, ResUtils.getColor(R.color.plain_gray), ResUtils
                .getColor(R.color.plain_gray),
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply
            (int param) {
                        return format(param);
                    }

                    public String format(int param) {
                        return param + "年";
                    }
                });
    }

    /**
     * Month wheel runs 1 to 12; its index plus MIN_MONTH gives the month number.
     */
    private WheelViewAdapter createMonthAdapter() {
        return new CustomNumericWheelAdapter(getContext(), MIN_MONTH, 12, new
                NumericWheelAdapter.IntParamFunction() {
            @Override
            public Object apply(int param) {
                return format(param);
            }

            public String format(int param) {
                return param + "月";
            }
        });
    }

    private WheelViewAdapter createMonthAdapterGray() {
        return new CustomNumericWheelAdapter(getContext(), MIN_MONTH, 12,
                ResUtils.getColor(R.color.plain_gray), ResUtils.getColor(R.color.plain_gray),
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply
            (int param) {
                        return format(param);
                    }

                    public String format(int param) {
                        return param + "月";
                    }
                });
    }

    /**
     * Always 31 entries whatever the month; the end-date listener clamps the day afterwards.
     */
    private WheelViewAdapter createDayAdapter() {
        return new CustomNumericWheelAdapter(getContext(), MIN_DAY, 31, new
                NumericWheelAdapter.IntParamFunction() {
            @Override
            public Object apply(int param) {
                return format(param);
            }

            public String format(int param) {
                return param + "日";
            }
        });
    }

    private WheelViewAdapter createDayAdapterGray() {
        return new CustomNumericWheelAdapter(getContext(), MIN_DAY, 31,
                ResUtils.getColor(R.color.plain_gray), ResUtils.getColor(R.color.plain_gray),
                new NumericWheelAdapter.IntParamFunction() {
                    @Override
                    public Object apply
            (int param) {
                        return format(param);
                    }

                    public String format(int param) {
                        return param + "日";
                    }
                });
    }

    /**
     * Adapters are built with the application context, so they do not depend on the fragment's
     * lifecycle.
     */
    private Context getContext() {
        return ZXApplication.getInstance();
    }

    // need1949 为 true 时返回以 1949 年、1 月、1 日为 0 的滚轮下标
    private int[] dateToValues(long date, boolean need1949) {
        // The argument is in seconds; the false branch converts it to milliseconds for
        // DateTimeUtils.toDayIndex and returns day index, hour and minute instead.
        getZXDate().setTimeInSeconds(date);
        int[] values;
        if (need1949) {
            values = new int[]{getZXDate().getYear() - START_YEAR, getZXDate().getMonth()
                    - MIN_MONTH, getZXDate().getDay() - MIN_DAY};
        } else {
            values = new int[]{DateTimeUtils.toDayIndex(TimeUnit.SECONDS.toMillis
                    (date)), getZXDate().getHour(), getZXDate().getMinute()};
        }
        return values;
    }

    public ZXDate getZXDate() {
        if (zxDate == null) {
            zxDate = new ZXDate();
        }
        return zxDate;
    }

    private void onDateChanged(@Nullable Long startDate, @Nullable Long
            endDate, @Nullable Boolean never_end_until, @NonNull Integer
                                       count) {

    }

    /**
     * Inverse of dateToValues with need1949: indices are shifted back by the offsets and the time
     * is set to midnight. Example: indices 0, 0, 0 give midnight of 1949-01-01, in seconds.
     */
    private long computeTime(int year, int month, int day) {
        getZXDate().setYear(year + START_YEAR);
        getZXDate().setMonth(month + MIN_MONTH);
        getZXDate().setDay(day + MIN_DAY);
        getZXDate().setHour(0);
        getZXDate().setMinute(0);
        getZXDate().setSecond(0);
        return getZXDate().getTimeInSeconds();
    }

    public SaveRepeat getSaveRepeat() {
        return saveRepeat;
    }

    public void setSaveRepeat(SaveRepeat saveRepeat) {
        this.saveRepeat = saveRepeat;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getSelectedOrder() {
        return selectedOrderName;
    }

    public String getSelectedWeek() {
        return selectedWeekName;
    }

    public void setQuickEditViewModel(QuickEditViewModel quickEditViewModel) {
        this.quickEditViewModel = quickEditViewModel;
    }

    public QuickEditViewModel getQuickEditViewModel() {
        return quickEditViewModel;
    }

    public boolean isNeverEnds() {
        return neverEnds;
    }

    public MonthEditType getMonthEditType() {
        return monthEditType;
    }

    public MainEditType getMainEditType() {
        return mainEditType;
    }

    /**
     * Sub-mode used only for monthly custom rules: DAY emits BYMONTHDAY from selectedMonthDays,
     * WEEK_DAY emits an ordinal weekday from weekValues.
     */
    public enum MonthEditType {
        DAY,
        WEEK_DAY;
    }

    /**
     * Unit chosen on the count wheel; it picks the FREQ value in custom mode.
     */
    public enum MainEditType {
        DAY,
        WEEK,
        MONTH,
        YEAR;
    }

    /**
     * The list is stored as given, and buildRrule may add a default entry or remove 7 and 8 from
     * it in place.
     */
    public void setSelectedWeekDays(List<Integer> selectedWeekDays) {
        this.selectedWeekDays = selectedWeekDays;
    }

    public void setSelectedMonthDays(List<Integer> selectedMonthDays) {
        this.selectedMonthDays = selectedMonthDays;
    }

    public void setFragment(ChooseRepeatFragment repeatFragment) {
        this.repeatFragment = repeatFragment;
    }

    public String getRepeatDescription() {
        return repeatDescription;
    }

    /**
     * Created once. Turning on clears the end date from the rule. Turning off switches to the
     * end-date tab, which rebuilds only if the tab changed, and rebuilds again so UNTIL uses the
     * current startDateValues.
     */
    public SwitchView.OnStateChangedListener getStateChangedListener() {
        if (stateChangedListener == null) {
            stateChangedListener = new SwitchView
                    .OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView switchView) {
                    neverEnds = true;
                    buildRrule();
                    getView().getNeverStopSwitch().setOpened(true);
                    refreshView();
                }

                @Override
                public void toggleToOff(SwitchView switchView) {
                    neverEnds = false;
                    getView().getNeverStopSwitch().setOpened(false);
                    switchEditType(EditType.CHOOSE_END_TIME);
                    buildRrule();
                    refreshView();
                }
            };
        }
        return stateChangedListener;
    }

    /**
     * Count, middle and unit wheels over endDateValues. Only the first and third indices reach the
     * rule, and later calls reapply the stored indices.
     */
    public ThreePickerWheelsViewModel getCountWheels() {
        if (countWheels == null) {
            countWheels = new ThreePickerWheelsViewModel();
            countWheels.setWeights(WHEEL_SCROLL_DAY);
            countWheels.setCurrentItems(endDateValues);
            countWheels.setAdapters(new WheelViewAdapter[]{createCountAdapter(),
                    createMonthAdapter(), createUnitAdapter()});
            countWheels.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel
                    .OnScrollAllFinishedListener() {
                @Override
                public void onScrollAllFinished(int currentItem1, int currentItem2, int
                        currentItem3) {
                    endDateValues[0] = currentItem1;
                    endDateValues[1] = currentItem2;
                    endDateValues[2] = currentItem3;
                    // Maps the unit index to the frequency; indices outside 0 to 3 leave
                    // mainEditType as it was.
                    switch (currentItem3) {
                        case 0:
                            mainEditType = MainEditType.DAY;
                            break;
                        case 1:
                            mainEditType = MainEditType.WEEK;
                            break;
                        case 2:
                            mainEditType = MainEditType.MONTH;
                            break;
                        case 3:
                            mainEditType = MainEditType.YEAR;
                            break;
                    }
                    endDateValues[0] = currentItem1;
                    endDateValues[2] = currentItem3;
                    buildRrule();
                    // Runs after buildRrule so the fragment text and the visible sub-editor follow
                    // the newly chosen unit.
                    updateRepeatDescription(currentItem1, currentItem3);
                }
            });
        } else {
            countWheels.setCurrentItems(endDateValues);
        }
        return countWheels;
    }

    /**
     * Ordinal, middle and weekday wheels for monthly nth-weekday rules, all cyclic. Unlike the
     * other wheel getters, later calls do not reapply weekValues.
     */
    public ThreePickerWheelsViewModel getWeekWheels() {
        if (weekDayWheels == null) {
            weekDayWheels = new ThreePickerWheelsViewModel();
            weekDayWheels.setWeights(WHEEL_SCROLL_DAY);
            weekDayWheels.setCurrentItems(weekValues);
            weekDayWheels.setCyclic(new boolean[]{true, true, true});
            weekDayWheels.setAdapters(new WheelViewAdapter[]{createOrderAdapter(),
                    createMonthAdapter(), createWeekAdapter()});
            weekDayWheels.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel
                    .OnScrollAllFinishedListener() {
                @Override
                public void onScrollAllFinished(int currentItem1, int currentItem2, int
                        currentItem3) {
                    // Stores both the display names and the indices; buildRrule reads only
                    // weekValues.
                    selectedOrderName = orderNames[currentItem1];
                    selectedWeekName = weekNames[currentItem3];
                    weekValues[0] = currentItem1;
                    weekValues[2] = currentItem3;
                    buildRrule();
                    repeatFragment.updateRepeatText(repeatDescription);
                }
            });
        }
        return weekDayWheels;
    }

    /**
     * Builds the summary text from the count index and unit; index 0 omits the number and months
     * get the measure word 个. Example: indices 2 and 2 give 每3个月, indices 0 and 0 give 每天.
     */
    private void updateRepeatDescription(int currentItem1, int currentItem3) {
        String unit = (unitNames[currentItem3].equals("月") ? "个" : "");
        repeatDescription = "每" + (currentItem1 == 0 ? "" : currentItem1 + 1)
                + unit + unitNames[currentItem3];
        repeatFragment.updateRepeatText(repeatDescription);
        repeatFragment.updateRepeatTypeVisibility();
    }

    /**
     * Formats startDateValues as year.month.day with zero-padded month and day, followed by 截止.
     * Example: month index 2 and day index 8 give .03.09.
     */
    public String buildUntilText() {
        StringBuffer sb = new StringBuffer();
        sb.append(startDateValues[0] + START_YEAR).append(".");
        sb.append(startDateValues[1] + MIN_MONTH < 10 ? "0" + (startDateValues
                [1] +
                MIN_MONTH) : (startDateValues[1] + MIN_MONTH)).append(".");
        sb.append(startDateValues[2] + MIN_DAY < 10 ? "0" + (startDateValues
                [2] +
                MIN_DAY) : (startDateValues[2] + MIN_DAY)).append("截止");
        untilText = sb.toString();
        return untilText;
    }

    // 根据当前选择生成 RRULE 字符串并回调保存
    public String buildRrule() {
        // intervalBuilder gathers the UNTIL date and untilBuilder the INTERVAL value; the parts
        // are appended below in a fixed order: FREQ, UNTIL, INTERVAL, BYDAY, BYMONTHDAY.
        StringBuilder tempBuilder = new StringBuilder();
        StringBuilder freqBuilder = new StringBuilder();
        StringBuilder untilBuilder = new StringBuilder();
        StringBuilder intervalBuilder = new StringBuilder();
        StringBuilder dayBuilder = new StringBuilder();
        StringBuilder monthDayBuilder = new StringBuilder();

        // UNTIL is the date in startDateValues as yyyyMMdd with month and day padded, added only
        // when the rule has an end date.
        if (!neverEnds) {
            intervalBuilder.append(startDateValues[0] + START_YEAR);
            intervalBuilder.append(startDateValues[1] + 1 < 10 ? "0" +
                    (startDateValues[1] + 1) : (startDateValues[1] + 1));
            intervalBuilder.append(startDateValues[2] + 1 < 10 ? "0" +
                    (startDateValues[2] + 1) : (startDateValues[2] + 1));
        }
        switch (repeatType) {
            // No repeat: the empty rule is saved and the method returns early, so no UNTIL is
            // produced even when an end date is set.
            case 0:
                rrule = "";
                saveRepeat.onSave(rrule);
                return "";
            case 1:
                freqBuilder.append("DAILY");
                untilBuilder.append("1");
                break;
            case 2:
                freqBuilder.append("WEEKLY");
                untilBuilder.append("1");
                break;
            case 3:
                freqBuilder.append("WEEKLY");
                untilBuilder.append("2");
                break;
            case 4:
                freqBuilder.append("MONTHLY");
                untilBuilder.append("1");
                break;
            case 5:
                freqBuilder.append("YEARLY");
                untilBuilder.append("1");
                break;
            // Weekday preset: codes 1 through 5 of WEEKDAY_CODES, giving BYDAY=MO,TU,WE,TH,FR.
            case 6:
                freqBuilder.append("WEEKLY");
                for (int i = 1; i <= 5; i++) {
                    dayBuilder.append(WEEKDAY_CODES[i]);
                    if (i != 5) {
                        dayBuilder.append(",");
                    }
                }
                untilBuilder.append("1");
                break;
            case 7:
                // Custom mode before the count wheels exist falls back to a daily rule with
                // interval 1.
                if (countWheels == null) {
                    freqBuilder.append("DAILY");
                    untilBuilder.append("1");
                    break;
                }
                switch (mainEditType) {
                    case DAY:
                        freqBuilder.append("DAILY");
                        untilBuilder.append(endDateValues[0] + 1);
                        break;
                    case WEEK:
                        freqBuilder.append("WEEKLY");
                        // An empty or missing weekday list defaults to Monday (index 1); values 7
                        // and 8 are removed before indexing WEEKDAY_CODES, which only has indices
                        // 0 to 6.
                        if (selectedWeekDays == null || selectedWeekDays
                                .size() == 0) {
                            selectedWeekDays = new ArrayList<>();
                            selectedWeekDays.add(1);
                        }
                        if (selectedWeekDays.contains(8)) {
                            selectedWeekDays.remove(Integer.valueOf(8));
                        }
                        if (selectedWeekDays.contains(7)) {
                            selectedWeekDays.remove(Integer.valueOf(7));
                        }
                        for (int i = 0; i < selectedWeekDays.size(); i++) {
                            dayBuilder.append(WEEKDAY_CODES[selectedWeekDays
                                    .get(i)]);
                            if (i != selectedWeekDays.size() - 1) {
                                dayBuilder.append(",");
                            }
                        }
                        untilBuilder.append(endDateValues[0] + 1);
                        break;
                    case MONTH:
                        freqBuilder.append("MONTHLY");
                        untilBuilder.append(endDateValues[0] + 1);
                        switch (monthEditType) {
                            case DAY:
                                // A missing or empty list defaults to day index 0, written as
                                // BYMONTHDAY=1; each stored index is written plus 1.
                                if (selectedMonthDays == null ||
                                        selectedMonthDays.size() == 0) {
                                    selectedMonthDays = new ArrayList<>();
                                    selectedMonthDays.add(0);
                                }
                                for (int i = 0; i < selectedMonthDays.size();
                                     i++) {
                                    monthDayBuilder.append(selectedMonthDays
                                            .get(i) + 1);
                                    if (i != selectedMonthDays.size() - 1) {
                                        monthDayBuilder.append(",");
                                    }
                                }
                                break;
                            case WEEK_DAY:
                                // Ordinal index plus 1 followed by the weekday code. Example:
                                // weekValues[0]=1 and weekValues[2]=3 give 2WE, so the rule is
                                // FREQ=MONTHLY;INTERVAL=1;BYDAY=2WE when the count index is 0.
                                dayBuilder.append(weekValues[0] + 1 +
                                        WEEKDAY_CODES[weekValues[2]]);
                                break;
                        }
                        break;
                    case YEAR:
                        freqBuilder.append("YEARLY");
                        untilBuilder.append(endDateValues[0] + 1);
                        break;
                }
                break;
        }
        if (freqBuilder.length() > 0) {
            tempBuilder.append("FREQ=");
            tempBuilder.append(freqBuilder);
            tempBuilder.append(";");
        }
        if (intervalBuilder.length() > 0) {
            tempBuilder.append("UNTIL=");
            tempBuilder.append(intervalBuilder);
            tempBuilder.append(";");
        }
        if (untilBuilder.length() > 0) {
            tempBuilder.append("INTERVAL=");
            tempBuilder.append(untilBuilder);
            tempBuilder.append(";");
        }
        if (dayBuilder.length() > 0) {
            tempBuilder.append("BYDAY=");
            tempBuilder.append(dayBuilder);
            tempBuilder.append(";");
        }
        if (monthDayBuilder.length() > 0) {
            tempBuilder.append("BYMONTHDAY=");
            tempBuilder.append(monthDayBuilder);
            tempBuilder.append(";");
        }
        // Each part ends with a semicolon; the last one is removed so the rule has no trailing
        // separator.
        if (tempBuilder.length() > 0 && tempBuilder.toString().toCharArray()
                [tempBuilder.length() - 1] == ';') {
            rrule = tempBuilder.toString().substring(0, tempBuilder.length()
                    - 1);
        } else {
            rrule = tempBuilder.toString();
        }
        Log.e("mRrule", rrule);
        // Every rebuild is both logged and reported to SaveRepeat, so listeners receive a new
        // string on each wheel or button change.
        saveRepeat.onSave(rrule);
        return rrule;
    }

    public int getLastRepeatType() {
        return lastRepeatType;
    }

    public FragmentCancelAndConfirm getCancelConfirm() {
        return cancelConfirm;
    }
}
