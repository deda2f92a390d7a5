/*
 * Builds a custom-recurrence editor in which the user picks a frequency, an interval and, for
 * weekly or monthly repeats, specific days, and keeps a RepeatMode in step with every choice.
 * createContentView finds the views, fills the pickers, wires the listeners and then binds the
 * view model. bindViewModel creates a fresh RepeatMode seeded from a date the view model supplies,
 * replays the default daily selection through the frequency listener and installs the grid
 * adapters. Each listener changes the shared repeatMode and refreshes the summary line from its
 * description, so bindViewModel must have run with a view before any listener fires. The second
 * top-bar action hands repeatMode to the view model once, until resetSubmitted is called.
 */
package com.velrizo.editevent.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.editevent.vm.EditRepeatRRuleFragmentVM;
import com.velrizo.editevent.widget.PickerView;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds view references, the selection flag arrays and the RepeatMode as instance state shared by
 * all listeners and by the inner adapters, which read the flag arrays directly.
 */
public class CustomRepeatFragment extends BaseFragment implements IFragment<EditRepeatRRuleFragmentVM> {
    private EditRepeatRRuleFragmentVM viewModel;
    /**
     * Set after the first submit so that repeated taps submit only once; only resetSubmitted
     * clears it.
     */
    private boolean submitted;
    String[] weekDayNames;
    String[] weekNumberNames;
    /**
     * Label of the current frequency; the interval listener derives its unit from this label, and
     * initPickerData starts it at the first entry of the frequency array.
     */
    String selectedFrequency;

    /**
     * Kept as a field so resetDefaultSelection can invoke it directly to replay a daily selection;
     * it is null until setupListeners runs.
     */
    public PickerView.OnSelectListener frequencySelectListener;

    public View rootView;
    TextView typeText;
    RelativeLayout frequencyLayout;
    RelativeLayout intervalLayout;
    TextView frequencyText;
    TextView intervalText;
    RelativeLayout monthByDayLayout;
    RelativeLayout monthByWeekLayout;
    RelativeLayout yearWeekLayout;

    GridView weekDaysGrid;
    GridView monthDaysGrid;
    GridView yearMonthsGrid;
    PickerView frequencyPicker;
    PickerView intervalPicker;
    TextView intervalPickerText;
    FrameLayout frequencyContainer;
    FrameLayout intervalContainer;
    FrameLayout monthByWeekContainer;
    LinearLayout scrollLayout;
    ImageView monthByDayIcon;
    ImageView monthByWeekIcon;
    TextView monthByDayText;
    TextView monthByWeekText;
    PickerView weekNoPicker;
    PickerView weekDayPicker;

    /**
     * Null until bindViewModel runs with a view; every listener below dereferences it.
     */
    RepeatMode repeatMode;
    ZXDate startDate;

    /**
     * One flag per grid cell. Week index 0..6 is the grid position passed to addWeekDay, and
     * monthDaySelected index 0..30 stands for day number index + 1. The adapters read these flags
     * to style cells.
     */
    boolean[] weekDaySelected = new boolean[7];
    boolean[] monthDaySelected = new boolean[31];
    /**
     * Counts start at 1 because bindViewModel always preselects one weekday and one month day. The
     * click handlers refuse to go below 1, so at least one day stays selected.
     */
    int selectedWeekDayCount = 1;
    int selectedMonthDayCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initPickerData and bindViewModel index into these two arrays, so they must be loaded
        // before the content view is built.
        weekDayNames = getResources().getStringArray(R.array.week_day_list);
        weekNumberNames = getResources().getStringArray(R.array.custom_repeat_which_week);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_custom_repreat, container, false);

        // Order matters here: views must be found before the pickers are filled, and
        // setupListeners must create frequencySelectListener before bindViewModel replays the
        // default selection through it.
        initViews(rootView);
        initPickerData();

        // The initial interval labels use a literal unit string; the frequency listener later
        // replaces it with a resource string for each frequency.
        setIntervalUnit("天");

        setupListeners();

        // If the view model arrived before the view existed, bindViewModel only stored it; binding
        // again here performs the setup that needs the views.
        if (null != viewModel) {
            bindViewModel(viewModel);
        }

        return rootView;
    }

    public void initViews(View root) {
        final TopBar topBar = (TopBar) root.findViewById(R.id.cc_top_bar);
        // The first listener closes the editor and the second submits the current repeatMode; both
        // do nothing while no view model is bound.
        topBar.bindViewModel(TopBarViewModel.Factory.create(R.drawable.icon_close_gray, getString(R.string.set_custom_repeat_mode), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != viewModel) {
                    viewModel.closeEditor();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks duplicate submissions from repeated taps until resetSubmitted is
                // called.
                if (!submitted && viewModel != null) {
                    viewModel.submitRepeatMode(repeatMode);
                    submitted = true;
                }
            }
        }));

        typeText = (TextView)root.findViewById(R.id.tv_set_custom_repeat_type);

        frequencyLayout = (RelativeLayout) root.findViewById(R.id.rl_set_repeat_frequency);
        intervalLayout = (RelativeLayout) root.findViewById(R.id.rl_set_repeat_interval);
        frequencyText = (TextView) root.findViewById(R.id.tv_set_repeat_frequency);
        intervalText = (TextView) root.findViewById(R.id.tv_set_repeat_interval);

        monthByDayLayout = (RelativeLayout) root.findViewById(R.id.rl_set_month_repeat_by_day);
        monthByWeekLayout = (RelativeLayout) root.findViewById(R.id.rl_set_month_repeat_by_week);
        yearWeekLayout = (RelativeLayout) root.findViewById(R.id.rl_set_year_repeat_week);

        monthDaysGrid = (GridView) root.findViewById(R.id.gv_set_month_repeat_by_day);
        weekDaysGrid = (GridView) root.findViewById(R.id.gv_set_week_repeat_days);
        yearMonthsGrid = (GridView) root.findViewById(R.id.gv_set_year_repeat_by_month);

        frequencyPicker = (PickerView) root.findViewById(R.id.pv_set_repeat_frequency);
        intervalPicker = (PickerView) root.findViewById(R.id.pv_set_repeat_interval);
        intervalPickerText = (TextView) root.findViewById(R.id.tv_set_repeat_interval_pv);

        weekNoPicker = (PickerView) root.findViewById(R.id.pv_set_month_repeat_by_week_no);
        weekDayPicker = (PickerView) root.findViewById(R.id.pv_set_month_repeat_by_week_day);

        frequencyContainer = (FrameLayout) root.findViewById(R.id.fl_set_repeat_frequency);
        intervalContainer = (FrameLayout) root.findViewById(R.id.fl_set_repeat_interval);
        monthByWeekContainer = (FrameLayout) root.findViewById(R.id.fl_set_month_repeat_by_week);

        monthByDayIcon = (ImageView) root.findViewById(R.id.iv_set_month_repeat_by_day);
        monthByWeekIcon = (ImageView) root.findViewById(R.id.iv_set_month_repeat_by_week);

        monthByDayText = (TextView) root.findViewById(R.id.tv_set_month_repeat_by_day);
        monthByWeekText = (TextView) root.findViewById(R.id.tv_set_month_repeat_by_week);

        this.scrollLayout = (LinearLayout) root.findViewById(R.id.ll_custom_repeat_scroll);
    }

    /**
     * Fills the frequency, week-ordinal and weekday pickers from resource arrays and selects their
     * starting entries. bindViewModel later sets repeatMode.ordinalName and weekDayName to the
     * same first entries, so the model and the pickers agree.
     */
    public void initPickerData() {
        String[] frequencyNames = getResources().getStringArray(R.array.custom_repeat_which_frequency);
        selectedFrequency = frequencyNames[0];

        List<String> frequencyList = new ArrayList<String>();
        for (int i = 0; i < frequencyNames.length; i++) {
            frequencyList.add(frequencyNames[i]);
        }
        frequencyPicker.setData(frequencyList);
        frequencyPicker.setMiddleTextSizeScale(0.88F);
        frequencyPicker.setOtherTextSizeScale(0.9F);
        // The daily entry is selected by its label, so that label must be present in the frequency
        // array; resetDefaultSelection later sets selectedFrequency to the same label.
        frequencyPicker.setSelected(getString(R.string.every_day));

        List<String> weekNumberList = new ArrayList<>();
        for (int i = 0; i < weekNumberNames.length; i++) {
            weekNumberList.add(weekNumberNames[i]);
        }
        weekNoPicker.setData(weekNumberList);
        weekNoPicker.setMiddleTextSizeScale(0.88F);
        weekNoPicker.setOtherTextSizeScale(0.9F);
        weekNoPicker.setSelected(weekNumberNames[0]);

        List<String> weekDayList = new ArrayList<String>();
        for (int i = 0; i < weekDayNames.length; i++) {
            weekDayList.add(this.weekDayNames[i]);
        }
        weekDayPicker.setData(weekDayList);
        weekDayPicker.setMiddleTextSizeScale(0.88F);
        weekDayPicker.setOtherTextSizeScale(0.9F);
        weekDayPicker.setSelected(weekDayNames[0]);
    }

    /**
     * Rewrites both interval labels and rebuilds the picker with the 99 values "1" to "99",
     * selecting "1". Every frequency change passes through here, which matches the frequency
     * listener resetting repeatMode.interval to 1. Example: setIntervalUnit(u) shows "1 u" in the
     * row and u beside the picker.
     */
    public void setIntervalUnit(String unit) {
        intervalText.setText("1 " + unit);
        intervalPickerText.setText(unit);

        List<String> intervalList = new ArrayList<String>();
        for (int i = 1; i < 100; i++) {
            intervalList.add(i+"");
        }
        intervalPicker.setData(intervalList);
        intervalPicker.setMiddleTextSizeScale(0.88F);
        intervalPicker.setOtherTextSizeScale(0.9F);
        intervalPicker.setSelected("1");
    }

    public void setupListeners() {
        // Tapping a row toggles its picker; opening one picker closes the other, so at most one of
        // the two containers is visible at a time.
        this.frequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frequencyContainer.getVisibility() == View.VISIBLE) {
                    frequencyContainer.setVisibility(View.GONE);
                } else {
                    intervalContainer.setVisibility(View.GONE);
                    frequencyContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Central frequency handler, used both by the picker and by resetDefaultSelection, which
        // passes -1 for position and id; the handler reads neither. It hides all day options and
        // resets the interval to 1, then maps the label to a repeat type: every day gives 7, every
        // week gives 8 and shows the weekday grid, every month gives 9 and shows the
        // by-day/by-week choice, and every year gives 11. A label that matches none of these keeps
        // the previous repeat type and interval unit.
        this.frequencySelectListener = new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int position, int id) {
                hideAllOptions();

                selectedFrequency = text;
                frequencyText.setText(text);

                repeatMode.interval = 1;
                if (selectedFrequency.equals(getString(R.string.every_day))) {
                    repeatMode.setRepeatType(7);
                    setIntervalUnit(getString(R.string.day_tian));
                } else if (selectedFrequency.equals(getString(R.string.every_week))) {
                    repeatMode.setRepeatType(8);
                    showWeekOptions();
                } else if (selectedFrequency.equals(getString(R.string.every_month))) {
                    repeatMode.setRepeatType(9);
                    showMonthOptions();
                } else if (selectedFrequency.equals(getString(R.string.every_year))) {
                    repeatMode.setRepeatType(11);
                    setIntervalUnit(getString(R.string.year));
                }

                // Moves the picker to the chosen label. This matters when the handler is invoked
                // from code rather than by scrolling the picker.
                frequencyPicker.setSelected(text);

                showRepeatSummary(repeatMode.getDescription());
            }
        };
        this.frequencyPicker.setOnSelectListener(this.frequencySelectListener);
        // Stops scrollLayout and its ancestors from intercepting the current gesture, so a
        // vertical drag moves the picker instead of the page. Returning false leaves the event for
        // the picker itself.
        this.frequencyPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        intervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intervalContainer.getVisibility() == View.VISIBLE) {
                    intervalContainer.setVisibility(View.GONE);
                } else {
                    frequencyContainer.setVisibility(View.GONE);
                    intervalContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        intervalPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int position, int id) {
                // The unit is the frequency label minus its first character, with the month unit
                // swapped for a literal string. For example, picking "3" shows "3", a space, then
                // that unit.
                String unit = selectedFrequency.substring(1);
                String shownText;
                if (unit.equals(getString(R.string.month))) {
                    unit = "个月";
                }
                shownText = text + " " + unit;
                intervalText.setText(shownText);


                // The values come from the "1" to "99" list built in setIntervalUnit, and the
                // summary is rebuilt right after the update.
                repeatMode.interval = Integer.parseInt(text);
                showRepeatSummary(repeatMode.getDescription());
            }
        });
        intervalPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Positions 0..6 are weekdays; the adapter's extra eighth cell is blank, and the position
        // check ignores it. Selecting a day adds its 0-based position to repeatMode. Deselecting
        // is allowed only while more than one day is selected. Example: with only position 2
        // selected the count is 1, so tapping it again leaves it selected and only refreshes the
        // summary.
        weekDaysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view.findViewById(R.id.tv_repeat_gv_item);

                if (position < 7) {
                    if (weekDaySelected[position] == true) {
                        if (selectedWeekDayCount > 1) {
                            weekDaySelected[position] = false;
                            selectedWeekDayCount--;

                            textView.setBackgroundResource(R.drawable.custom_repeat_month_day_textview_border);
                            textView.setTextColor(Color.rgb(136, 153, 166));

                            repeatMode.removeWeekDay(position);
                        }
                    } else {
                        weekDaySelected[position] = true;
                        selectedWeekDayCount++;

                        textView.setBackgroundResource(R.drawable.custom_repeat_month_day_textview_selected_border);
                        textView.setTextColor(Color.WHITE);

                        repeatMode.addWeekDay(position);
                    }
                    showRepeatSummary(repeatMode.getDescription());
                }
            }
        });

        // Positions 0..30 map to day numbers 1..31 and reach repeatMode as position + 1; grid
        // cells 31..34 are blank and ignored. Example: tapping position 14 adds day 15 and raises
        // the count, unless day 15 is already selected.
        monthDaysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view.findViewById(R.id.tv_repeat_gv_item);

                if (position < 31) {
                    if (monthDaySelected[position] == true) {
                        // 解除颜色
                        if (selectedMonthDayCount > 1) {
                            monthDaySelected[position] = false;
                            selectedMonthDayCount--;

                            textView.setBackgroundResource(R.drawable.custom_repeat_month_day_textview_border);
                            textView.setTextColor(Color.rgb(136, 153, 166));

                            repeatMode.removeMonthDay(position + 1);
                        }
                    } else {
                        monthDaySelected[position] = true;
                        selectedMonthDayCount++;

                        textView.setBackgroundResource(R.drawable.custom_repeat_month_day_textview_selected_border);
                        textView.setTextColor(Color.WHITE);

                        repeatMode.addMonthDay(position + 1);
                    }
                    showRepeatSummary(repeatMode.getDescription());
                }
            }
        });

        // Switches to by-day monthly mode only when the day grid is hidden: it sets repeatType to
        // 9 directly and restyles both rows. A tap while already in by-day mode only refreshes the
        // summary.
        monthByDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monthDaysGrid.getVisibility() == View.GONE) {
                    repeatMode.repeatType = 9;

                    monthByWeekContainer.setVisibility(View.GONE);
                    monthDaysGrid.setVisibility(View.VISIBLE);

                    monthByWeekText.setTextColor(Color.rgb(136, 153, 166));
                    monthByDayText.setTextColor(Color.rgb(85, 171, 237));

                    monthByWeekIcon.setVisibility(View.INVISIBLE);
                    monthByDayIcon.setVisibility(View.VISIBLE);
                }
                showRepeatSummary(repeatMode.getDescription());
            }
        });

        monthByWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the by-day handler: repeatType becomes 10 only when switching, and
                // the summary is always refreshed.
                if (monthByWeekContainer.getVisibility() == View.GONE) {
                    repeatMode.repeatType = 10;

                    monthDaysGrid.setVisibility(View.GONE);
                    monthByWeekContainer.setVisibility(View.VISIBLE);

                    monthByDayText.setTextColor(Color.rgb(136, 153, 166));
                    monthByWeekText.setTextColor(Color.rgb(85, 171, 237));

                    monthByDayIcon.setVisibility(View.INVISIBLE);
                    monthByWeekIcon.setVisibility(View.VISIBLE);
                }
                showRepeatSummary(repeatMode.getDescription());
            }
        });

        weekDayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int position, int id) {
                // The weekday and ordinal pickers store their labels straight into repeatMode, and
                // the summary is rebuilt from it immediately.
                repeatMode.weekDayName = text;
                showRepeatSummary(repeatMode.getDescription());
            }
        });
        weekDayPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        weekNoPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelected(String text, int position, int id) {
                repeatMode.ordinalName = text;
                showRepeatSummary(repeatMode.getDescription());
            }
        });
        weekNoPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Re-enables the submit action, so the same screen can submit again.
     */
    public void resetSubmitted() {
        this.submitted = false;
    }

    // 指定默认选择项
    private void resetDefaultSelection() {
        // Replays a daily selection through the frequency handler so that repeatMode, the labels
        // and the interval picker return to their defaults. It then collapses both pickers, which
        // the handler leaves as they were.
        frequencySelectListener.onSelected(getString(R.string.every_day), -1, -1);

        frequencyContainer.setVisibility(View.GONE);
        intervalContainer.setVisibility(View.GONE);
    }

    public void showRepeatSummary(String repeatSummary) {
        typeText.setText(repeatSummary);
    }

    /**
     * 隐藏所有的设置项
     */
    private void hideAllOptions() {
        // Hides every day-selection control; callers then show only the ones their frequency
        // needs. The frequency and interval rows are not touched.
        monthByDayLayout.setVisibility(View.GONE);
        monthByWeekLayout.setVisibility(View.GONE);
        monthDaysGrid.setVisibility(View.GONE);
        weekDaysGrid.setVisibility(View.GONE);
        monthByWeekContainer.setVisibility(View.GONE);
    }

    /**
     * 显示每周次数设置
     */
    private void showWeekOptions() {
        // The interval unit is reset before the grid appears, so switching to weekly always
        // restarts at an interval of 1.
        setIntervalUnit(getString(R.string.week));
        weekDaysGrid.setVisibility(View.VISIBLE);
    }

    /**
     * 显示每月次数设置
     */
    private void showMonthOptions() {
        // Monthly mode always opens in by-day form, with the day grid shown and the by-week
        // pickers hidden. This matches the repeat type 9 that the frequency handler has just set.
        setIntervalUnit(getString(R.string.month));

        monthByWeekContainer.setVisibility(View.GONE);
        monthDaysGrid.setVisibility(View.VISIBLE);

        monthByWeekText.setTextColor(Color.rgb(136, 153, 166));
        monthByDayText.setTextColor(Color.rgb(85, 171, 237));

        monthByWeekIcon.setVisibility(View.INVISIBLE);
        monthByDayIcon.setVisibility(View.VISIBLE);

        monthByDayLayout.setVisibility(View.VISIBLE);
        monthByWeekLayout.setVisibility(View.VISIBLE);
        monthDaysGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViewModel(final EditRepeatRRuleFragmentVM vm) {
        // Stores the view model first so that createContentView can bind it later; everything else
        // runs only once the views exist.
        viewModel = vm;
        if (rootView != null) {
            // Rebinding discards all earlier day choices; the counts go back to 1 to match the
            // single day preselected below.
            Arrays.fill(monthDaySelected, false);
            Arrays.fill(weekDaySelected, false);
            selectedMonthDayCount = 1;
            selectedWeekDayCount = 1;

            // The seed date is the view model's end time, or the current date when that value is
            // -1.
            if (vm.getEndTime() != -1L) {
                startDate = new ZXDate(vm.getEndTime());
            } else {
                startDate = new ZXDate();
            }

            // A new RepeatMode replaces any previous one, so the existing listeners now edit this
            // instance.
            repeatMode = new RepeatMode();
            repeatMode.reset();
            repeatMode.setRepeatType(7);
            repeatMode.interval = 1;

            // getWeekDay() and getDay() are treated as 1-based, so 1 marks index 0; the arrays
            // require them to fall in 1..7 and 1..31. Example: day 31 sets monthDaySelected[30].
            weekDaySelected[startDate.getWeekDay() - 1] = true;
            monthDaySelected[startDate.getDay() - 1] = true;
            // Replays the daily default now that repeatMode exists. The summary it shows is
            // computed before the start days are added below.
            resetDefaultSelection();

            // Weekdays go to repeatMode 0-based and month days as day numbers, the same
            // conventions the grid click handlers use.
            repeatMode.addWeekDay(startDate.getWeekDay() - 1);
            repeatMode.addMonthDay(startDate.getDay());
            // These match the first entries the by-week pickers were given in initPickerData.
            repeatMode.ordinalName = weekNumberNames[0];
            repeatMode.weekDayName = weekDayNames[0];

            // The adapters are created after the flags are set, so the first render highlights the
            // preselected start weekday and day.
            weekDaysGrid.setAdapter(new GridWeekAdapter(getActivity().getApplicationContext()));
            monthDaysGrid.setAdapter(new GridMonthAdapter(getActivity().getApplicationContext()));
            yearMonthsGrid.setAdapter(new GridYearAdapter(getActivity().getApplicationContext()));
        }
    }

    @Override
    public void onUiRefresh() {
    }

    /**
     * Shows the weekday labels plus one trailing blank cell; getItem returns an empty string for
     * that cell, and the click handler ignores its position.
     */
    private class GridWeekAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        String[] weekDays;

        public GridWeekAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            weekDays = getResources().getStringArray(R.array.week_day_list);
        }

        @Override
        public int getCount() {
            return this.weekDays.length + 1;
        }

        @Override
        public Object getItem(int i) {
            if (i < this.weekDays.length) {
                return this.weekDays[i];
            }
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            TextView textView;
            // The TextView is cached as the cell's tag, so recycled cells skip the findViewById
            // lookup.
            if (v == null) {
                v = inflater.inflate(R.layout.item_repeat_gridview, null);
                textView = (TextView) v.findViewById(R.id.tv_repeat_gv_item);
                v.setTag(textView);
            } else {
                textView = (TextView) v.getTag();
            }

            if (i < this.weekDays.length) {
                textView.setText(this.weekDays[i]);

                if (weekDaySelected[i] == true) {
                    textView.setBackgroundResource(R.drawable.custom_repeat_month_day_textview_selected_border);
                    textView.setTextColor(Color.WHITE);
                }
            } else {
                textView.setText("");
            }
            return v;
        }
    }

    /**
     * Reports a fixed 35 cells: days 1..31 followed by four cells rendered with empty text.
     */
    private class GridMonthAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        int[] days;

        public GridMonthAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            this.days = new int[31];
            for (int i = 0; i < this.days.length; i++) {
                this.days[i] = i + 1;
            }
        }

        @Override
        public int getCount() {
            return 35;
        }

        @Override
        public Object getItem(int i) {
            return this.days[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            TextView textView;
            if (v == null) {
                v = inflater.inflate(R.layout.item_repeat_gridview, null);
                textView = (TextView) v.findViewById(R.id.tv_repeat_gv_item);
                v.setTag(textView);
            } else {
                textView = (TextView) v.getTag();
            }

            if (i < 31) {
                textView.setText("" + this.days[i]);

                if (monthDaySelected[i] == true) {
                    textView.setBackgroundResource(R.drawable.custom_repeat_month_day_textview_selected_border);
                    textView.setTextColor(Color.WHITE);
                }
            } else {
                textView.setText("");
            }
            return v;
        }
    }

    /**
     * Shows one cell per month label from the resource array, applying no selection styling.
     */
    private class GridYearAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        String[] months;

        public GridYearAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.months = getResources().getStringArray(R.array.months_of_a_year);
        }

        @Override
        public int getCount() {
            return this.months.length;
        }

        @Override
        public Object getItem(int i) {
            return this.months[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            TextView textView;
            if (v == null) {
                v = inflater.inflate(R.layout.item_repeat_gridview, null);
                textView = (TextView) v.findViewById(R.id.tv_repeat_gv_item);
                v.setTag(textView);
            } else {
                textView = (TextView) v.getTag();
            }

            textView.setText(months[i]);
            return v;
        }
    }
}
