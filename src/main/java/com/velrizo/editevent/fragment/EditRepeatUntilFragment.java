/*
 * Edits when a repeating event stops: either never, or on a date chosen with three wheel pickers
 * for year, month and day. bindViewModel reads the RepeatMode from EditRepeatUntilFragmentVM and
 * chooses the mode from whether its until date is set. When it is not set, the wheels default to
 * one day after the view model's until time, or one day after new ZXDate() when there is none. The
 * picker listeners keep pickYear, pickMonth and pickDay in range and consistent, wrapping at the
 * ends and clamping the day to the month's length. The done button writes the picked date, or null
 * for never, into until and passes the RepeatMode to onRepeatModeChanged; close calls closeEditor.
 */
package com.velrizo.editevent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.widget.MarqueeTextView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.editevent.vm.EditRepeatUntilFragmentVM;
import com.velrizo.editevent.widget.PickerView;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

public class EditRepeatUntilFragment extends BaseFragment implements IFragment<EditRepeatUntilFragmentVM> {


    public View rootView;
    private PickerView yearPicker;
    private PickerView monthPicker;
    private PickerView dayPicker;
    private RelativeLayout neverStopContainer;
    private RelativeLayout stopDateContainer;
    private MarqueeTextView neverStopText;
    private TextView stopDateText;
    private FrameLayout datePickerContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be found before the listeners and the top bar are set up, and the bind at the
        // end needs all of them.
        rootView = inflater.inflate(R.layout.fragment_set_repeat_stop_date, container, false);
        findViews();
        setupPickerListeners();
        setupTopBar();
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return rootView;
    }

    public void findViews() {
        neverStopContainer = (RelativeLayout) rootView.findViewById(R.id.rl_repeat_never_stop_container);
        stopDateContainer = (RelativeLayout) rootView.findViewById(R.id.rl_repeat_stop_date);
        neverStopText = (MarqueeTextView) rootView.findViewById(R.id.tv_repeat_never_stop);
        stopDateText = (TextView) rootView.findViewById(R.id.tv_stop_date);
        yearPicker = (PickerView) rootView.findViewById(R.id.pv_stop_year);
        monthPicker = (PickerView) rootView.findViewById(R.id.pv_stop_month);
        dayPicker = (PickerView) rootView.findViewById(R.id.pv_stop_day);
        datePickerContainer = (FrameLayout) rootView.findViewById(R.id.fl_stop_date_picker_container);
    }


    public void setupTopBar() {
        TopBar topBar = (TopBar) rootView.findViewById(R.id.cc_top_bar);

        topBar.bindViewModel(TopBarViewModel.Factory.create(R.drawable.icon_close_gray, getString(R.string.set_repeat_mode), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewModel != null) {
                    viewModel.closeEditor();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // repeatType 1 means a stop date is chosen and 0 means never stop. The repeatMode
                // object obtained in bindViewModel is changed in place and then passed back.
                if (repeatType == 1) {
                    repeatMode.until = new ZXDate(pickYear, pickMonth, pickDay);
                } else {
                    repeatMode.until = null;
                }

                if(viewModel != null) {
                    viewModel.onRepeatModeChanged(repeatMode);
                }
            }
        }));
    }

    /**
     * Inclusive bounds of the year wheel, set by populatePickers.
     */
    int minYear;
    int maxYear;

    // 年份列表：停止日期所在年份的前 40 年到后 39 年
    private void populatePickers(ZXDate stopDate) {
        List list = new ArrayList();
        pickYear = stopDate.getYear();
        minYear = (pickYear - 40);
        maxYear = (pickYear + 39);
        // Eighty entries, for i from -40 to 39. Each label is the number plus the localized year
        // suffix, and setSelected must be given the same form.
        for (int i = -40; i < 40; ++i) {
            list.add(String.valueOf(pickYear + i) + getString(R.string.year));
        }
        yearPicker.setData(list);
        yearPicker.setMiddleTextSizeScale((float) 0.88);
        yearPicker.setOtherTextSizeScale((float) 0.9);
        yearPicker.setSelected(pickYear + getString(R.string.year));

        List monthList = new ArrayList();
        // pickMonth is kept in 1..12, matching the month labels and the month - 1 index used by
        // getDaysInMonth.
        pickMonth = stopDate.getMonth();
        for (int j = 1; j <= 12; j++) {
            monthList.add(String.valueOf(j) + getString(R.string.month));
        }
        monthPicker.setData(monthList);
        monthPicker.setMiddleTextSizeScale((float) 0.88);
        monthPicker.setOtherTextSizeScale((float) 0.9);
        monthPicker.setSelected(pickMonth + getString(R.string.month));

        List dayList = new ArrayList();
        pickDay = stopDate.getDay();
        int dayCount = stopDate.lastDayOfMonth().getDay();
        for (int k = 1; k <= dayCount; k++) {
            dayList.add(String.valueOf(k) + getString(R.string.day));
        }
        dayPicker.setData(dayList);
        dayPicker.setMiddleTextSizeScale((float) 0.88);
        dayPicker.setOtherTextSizeScale((float) 0.9);
        dayPicker.setSelected(pickDay + getString(R.string.day));
    }

    /**
     * The currently picked date parts. These fields, not stopDate, build the until date on save.
     */
    int pickYear;
    int pickMonth;
    int pickDay;

    private void setupPickerListeners() {
        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelected(String text, int plus, int minus) {
                // The wheel reports steps as plus and minus, and the year moves by their
                // difference.
                pickYear = pickYear + plus - minus;
                // 超出年份范围时循环
                if (pickYear < minYear) {
                    // Wraps across the 80-year window: one step below minYear gives maxYear - 1 +
                    // 1 = maxYear, and one step above maxYear gives minYear.
                    pickYear = maxYear - (minYear - pickYear) + 1;
                } else if (pickYear > maxYear) {
                    pickYear = minYear + (pickYear - maxYear) - 1;
                }

                int dayCount = getDaysInMonth(pickYear, (pickMonth - 1));
                // Only February's length depends on the year, so only then is the day list
                // rebuilt. The day is still clamped; for example, 29 becomes 28 when moving to a
                // non-leap year.
                if (pickMonth == 2) {
                    populateDays(dayCount);
                }

                if (dayCount < pickDay) {
                    pickDay = dayCount;
                }
                syncPickerSelection();
            }
        });

        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelected(String text, int plus, int minus) {
                pickMonth = pickMonth + plus - minus;
                // Wraps within 1..12: 12 plus one step gives 13 % 12 = 1, and 1 minus one step
                // gives 0, which becomes 12. Java's % keeps the sign, so a negative result is also
                // raised by 12.
                pickMonth = pickMonth % 12;
                if (pickMonth <= 0) {
                    pickMonth = pickMonth + 12;
                }

                int dayCount = getDaysInMonth(pickYear, (pickMonth - 1));
                // A new month always rebuilds the day list, and a day past its end is clamped; for
                // example, 31 becomes 30 for a 30-day month.
                populateDays(dayCount);
                if (dayCount < pickDay) {
                    pickDay = dayCount;
                }
                syncPickerSelection();
            }
        });

        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelected(String text, int plus, int minus) {
                // Wraps within the month. With 30 days, 30 plus one gives 31 % 30 = 1; 1 minus one
                // gives 0, which becomes 30; and 30 with no net step gives 0, which also becomes
                // 30.
                int dayCount = getDaysInMonth(pickYear, (pickMonth - 1));
                pickDay = pickDay + plus - minus;
                pickDay = pickDay % dayCount;
                if (pickDay <= 0) {
                    pickDay = pickDay + dayCount;
                }
                // stopDate's day follows the day wheel.
                stopDate.setDay(pickDay);
                syncPickerSelection();
            }
        });

        neverStopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to never stop highlights that row, hides the date wheels and sets
                // repeatType to 0. Tapping the row that is already selected does nothing.
                if (repeatType == 1) {
                    repeatType = 0;
                    neverStopContainer.setBackgroundColor(getResources().getColor(R.color.event_type_blue));
                    stopDateContainer.setBackgroundColor(getResources().getColor(R.color.white_ffffff));
                    neverStopText.setTextColor(getResources().getColor(R.color.repeat_never_stop_white));
                    stopDateText.setTextColor(getResources().getColor(R.color.repeat_never_stop_black));
                    datePickerContainer.setVisibility(View.GONE);
                }
            }
        });

        stopDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatType == 0) {
                    // Switching to a stop date highlights that row and shows the wheels; the
                    // picked fields keep their values.
                    repeatType = 1;
                    neverStopContainer.setBackgroundColor(getResources().getColor(R.color.white_ffffff));
                    stopDateContainer.setBackgroundColor(getResources().getColor(R.color.event_type_blue));
                    neverStopText.setTextColor(getResources().getColor(R.color.repeat_never_stop_black));
                    stopDateText.setTextColor(getResources().getColor(R.color.repeat_never_stop_white));
                    datePickerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void populateDays(int dayCount) {
        List list = new ArrayList();
        for (int i = 1; i <= dayCount; i++) {
            list.add(String.valueOf(i) + getString(R.string.day));
        }
        dayPicker.setData(list);
        dayPicker.setMiddleTextSizeScale((float) 0.88);
        dayPicker.setOtherTextSizeScale((float) 0.9);
    }

    private void syncPickerSelection() {
        // Selects on each wheel the label built from the current fields, in the same
        // number-plus-suffix form used when the lists were filled.
        yearPicker.setSelected(pickYear + getString(R.string.year));
        monthPicker.setSelected(pickMonth + getString(R.string.month));
        dayPicker.setSelected(pickDay + getString(R.string.day));
    }

    RepeatMode repeatMode;
    int repeatType = 0;
    Bundle savedState;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * month is zero-based here, so callers pass pickMonth - 1. February's length is filled in on
     * each call from the leap-year check.
     */
    private int getDaysInMonth(int year, int month) {
        int days[] = {31, -1, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        if (isLeapYear(year)) {
            days[1] = 29;
        } else {
            days[1] = 28;
        }
        return days[month];
    }

    private boolean isLeapYear(int year) {
        // Gregorian rule: divisible by 4 but not by 100, or divisible by 400.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    ZXDate stopDate;

    @Override
    public void bindViewModel(EditRepeatUntilFragmentVM viewModel) {
        this.viewModel = viewModel;
        if(rootView == null) {
            return;
        }

        repeatMode = viewModel.getRepeatMode();
        // A null until date means the event repeats without end.
        stopDate = repeatMode.until;
        if (stopDate == null) {
            long untilTime = viewModel.getUntilTime();
            // A value of -1 from getUntilTime means there is no until time, so the default becomes
            // one day after new ZXDate().
            if (untilTime != -1) {
                stopDate = new ZXDate(untilTime).addDays(1);
            } else {
                stopDate = new ZXDate().addDays(1);
            }
            // The wheels are filled from the default date, so switching to a stop date later
            // starts from it.
            populatePickers(stopDate);
            repeatType = 0;
            neverStopContainer.setBackgroundColor(getResources().getColor(R.color.event_type_blue));
            stopDateContainer.setBackgroundColor(getResources().getColor(R.color.white_ffffff));
            neverStopText.setTextColor(getResources().getColor(R.color.repeat_never_stop_white));
            stopDateText.setTextColor(getResources().getColor(R.color.repeat_never_stop_black));
            datePickerContainer.setVisibility(View.GONE);
        } else {
            // An existing until date selects stop-date mode, with the wheels shown and set to that
            // date.
            populatePickers(stopDate);
            repeatType = 1;
            neverStopContainer.setBackgroundColor(getResources().getColor(R.color.white_ffffff));
            stopDateContainer.setBackgroundColor(getResources().getColor(R.color.event_type_blue));
            neverStopText.setTextColor(getResources().getColor(R.color.repeat_never_stop_black));
            stopDateText.setTextColor(getResources().getColor(R.color.repeat_never_stop_white));
            datePickerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUiRefresh() {

    }

    private EditRepeatUntilFragmentVM viewModel;

    public static String stopDateKey = "stopDate";
}
