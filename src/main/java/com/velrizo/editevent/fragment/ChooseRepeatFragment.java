/*
 * Hosts the custom repeat screen: a top bar with close and confirm actions, a bottom bar and two
 * picker wheel views bound to the view model, a weekday grid, and a month section that switches
 * between a day grid and pickers. The view model must be assigned before the content view is
 * built. Building it binds the views, fills the cell labels, creates the adapters and then calls
 * setViewModel again. Each grid tap toggles its adapter, refreshes the summary text, copies the
 * selection into the view model and rebuilds the rule. Close and confirm either hand off to a
 * cancel-confirm callback or navigate back.
 */
package com.velrizo.editevent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.BottomBar;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.editevent.adapter.ChooseRepeatMonthAdapter;
import com.velrizo.editevent.adapter.ChooseRepeatWeekAdapter;
import com.velrizo.editevent.view.ThreePickerWheelsView;
import com.velrizo.editevent.vm.ChooseRepeatViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ChooseRepeatFragment extends BaseFragment implements IFragment<ChooseRepeatViewModel> {

    private TopBar topBar;
    private ChooseRepeatViewModel viewModel;
    private BottomBar bottomBar;
    private View rootView;
    private FrameLayout pickersContainer;
    private ThreePickerWheelsView pickerWheels;
    private TextView repeatTypeText;

    private List<String> weekDayNames;
    private GridView weekGrid;
    private List<String> monthDayNames;
    private LinearLayout monthDayLayout;
    private ChooseRepeatWeekAdapter weekAdapter;
    private GridView monthGrid;
    private ChooseRepeatMonthAdapter monthAdapter;

    private FrameLayout monthPickersOuter;
    private FrameLayout monthPickers;
    private ThreePickerWheelsView monthPickerWheels;

    /**
     * Both selection fields point at the adapters' own sets, so they follow adapter changes even
     * without being reassigned.
     */
    private Set<Integer> monthSelection;
    private Set<Integer> weekSelection;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters. Views must be bound and the label lists filled before initViews builds
        // the adapters from them. setViewModel runs last, so it finds rootView set and binds the
        // bars, wheels and visibility; it needs viewModel to be non-null already.
        rootView = inflater.inflate(R.layout.fragment_choose_repeat, null);
        bindViews();
        initData();
        initViews();
        setViewModel(viewModel);
        return rootView;
    }

    private void initViews() {
        setupTopBar();
        updateBottomBar();

        // Each wheel view is initialised against its container before being added to it; its view
        // model is attached later in setViewModel.
        pickerWheels = new ThreePickerWheelsView(getContext());
        pickerWheels.initView(getContext(), pickersContainer);
        pickersContainer.addView(pickerWheels.getAndroidView());

        monthPickerWheels = new ThreePickerWheelsView(getContext());
        monthPickerWheels.initView(getContext(), monthPickers);
        monthPickers.addView(monthPickerWheels.getAndroidView());

        weekAdapter = new ChooseRepeatWeekAdapter(getContext(), R.layout.widget_grid_item_bottom_panel, weekDayNames);
        weekGrid.setAdapter(weekAdapter);
        weekSelection = weekAdapter.getSelectedDays();
        weekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is toggled first so that the summary and the list below see the new
                // selection; the view model gets its own copy, not the adapter's set.
                weekAdapter.toggleDay(position);
                weekSelection = weekAdapter.getSelectedDays();
                updateRepeatText(viewModel.getRepeatDescription());
                viewModel.setSelectedWeekDays(new ArrayList<>(weekSelection));
                viewModel.buildRrule();
            }
        });

        monthAdapter = new ChooseRepeatMonthAdapter(getContext(), R.layout.widget_grid_item_bottom_panel, monthDayNames);
        monthGrid.setAdapter(monthAdapter);
        monthSelection = monthAdapter.getSelectedDays();
        monthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same sequence as the week grid; taps on the filler cells after day 31 are
                // ignored by toggleDay but still refresh the text and the rule.
                monthAdapter.toggleDay(position);
                monthSelection = monthAdapter.getSelectedDays();
                updateRepeatText(viewModel.getRepeatDescription());
                viewModel.setSelectedMonthDays(new ArrayList<>(monthSelection));
                viewModel.buildRrule();
            }
        });


    }

    private void updateBottomBar() {
        if (bottomBar != null) {
            bottomBar.bindViewModel(viewModel.getDateBottomBar());
        }
    }

    private void initData() {
        // Week labels are the resource array followed by the two shortcut labels.
        // ChooseRepeatWeekAdapter and updateRepeatText expect those labels at indices 7 and 8, so
        // the array has to supply seven entries.
        weekDayNames = new ArrayList<>(9);
        monthDayNames = new ArrayList<>(35);
        Collections.addAll(weekDayNames, ZXApplication.getAppContext().getResources().getStringArray(R.array.WeekDays));
        weekDayNames.add("工作日");
        weekDayNames.add("周末");

        // Month labels run from "1" to "31", so cell index i is day i + 1.
        for (int i = 1; i <= 31; i++) {
            monthDayNames.add("" + i);
        }

        // empty cells fill up the last grid row
        for (int i = 0; i < 4; i++) {
            monthDayNames.add("");
        }


    }

    private void setupTopBar() {
        topBar.bindViewModel(TopBarViewModel.Factory.create(
                R.drawable.icon_close_gray,
                "选择重复",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a cancel-confirm callback is set, closing is left to it. Otherwise
                        // the screen goes back and the last repeat type is restored in both the
                        // type view and the view model before the rule is rebuilt.
                        if (viewModel.getCancelConfirm() != null) {
                            viewModel.getCancelConfirm().onCancel();

                        } else {
                            viewModel.getQuickEditViewModel().getNavigator().back();
                            viewModel.getView().getRepeatTypeView().setRepeatType(viewModel.getLastRepeatType());
                            viewModel.setRepeatType(viewModel.getLastRepeatType());
                            viewModel.buildRrule();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm builds the rule before handing off to the callback; without a
                        // callback it only navigates back.
                        if (viewModel.getCancelConfirm() != null) {
                            viewModel.buildRrule();
                            viewModel.getCancelConfirm().onConfirm();

                        } else {
                            viewModel.getQuickEditViewModel().getNavigator().back();
                        }
                    }
                }
        ));

        topBar.setBackgroundColor(ResUtils.getColor(R.color.bg_white));

    }


    private void bindViews() {
        topBar = (TopBar) rootView.findViewById(R.id.top_bar_choose_repeat);
        bottomBar = (BottomBar) rootView.findViewById(R.id.bottom_bar_choose_repeat);
        pickersContainer = (FrameLayout) rootView.findViewById(R.id.fl_container_pickers);
        repeatTypeText = (TextView) rootView.findViewById(R.id.tv_set_custom_repeat_type);
        weekGrid = (GridView) rootView.findViewById(R.id.grid_view_week_day);
        monthGrid = (GridView) rootView.findViewById(R.id.grid_view_month_day);
        monthDayLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_month_day);
        monthPickersOuter = (FrameLayout) rootView.findViewById(R.id.fl_month_date_pickers_out);
        monthPickers = (FrameLayout) rootView.findViewById(R.id.fl_month_date_pickers);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onExit() {

    }

    @Override
    public void setViewModel(ChooseRepeatViewModel viewModel) {
        this.viewModel = viewModel;
        this.viewModel.setFragment(this);
        // Called before the view exists, this only stores the reference and the back link;
        // onCreateContentView calls it again to do the binding below.
        if (rootView != null) {
            bottomBar.bindViewModel(this.viewModel.getDateBottomBar());
            pickerWheels.setViewModel(this.viewModel.getCountWheels());
            monthPickerWheels.setViewModel(this.viewModel.getWeekWheels());
            updateRepeatTypeVisibility();
            updateMonthEditVisibility();

        }

    }

    /**
     * Appends a summary of the current selection to the given prefix for WEEK and MONTH; other
     * edit types show the prefix alone.
     */
    public void updateRepeatText(String prefix) {
        StringBuilder suffix = new StringBuilder(prefix);
        switch (viewModel.getMainEditType()) {
            case WEEK:
                ArrayList<Integer> selection = new ArrayList<>(weekSelection);
                Collections.sort(selection);
                suffix.append("的");

                // A shortcut index shows its single label instead of the day list. Otherwise
                // labels are joined in order: {1,2,4} gives the prefix, then 的, then labels 1、2、4.
                if (selection.contains(7)) {
                    suffix.append(weekDayNames.get(7));
                } else if (selection.contains(8)) {
                    suffix.append(weekDayNames.get(8));
                } else {
                    for (int i = 0; i < selection.size(); i++) {
                        suffix.append(weekDayNames.get(selection.get(i)));
                        if (i != selection.size() - 1) {
                            suffix.append("、");
                        }
                    }
                }
                break;
            case MONTH:
                // Day mode lists the day numbers in order, so {0,14} appends 的1日、15日. The other
                // mode takes its order and weekday text from the view model.
                if (viewModel.getMonthEditType() == ChooseRepeatViewModel.MonthEditType.DAY) {
                    ArrayList<Integer> sortedMonthDays = new ArrayList<>(monthSelection);
                    Collections.sort(sortedMonthDays);
                    suffix.append("的");
                    for (int i = 0; i < sortedMonthDays.size(); i++) {
                        suffix.append((sortedMonthDays.get(i) + 1) + "日");
                        if (i != sortedMonthDays.size() - 1) {
                            suffix.append("、");
                        }
                    }
                } else {
                    suffix.append("的");
                    suffix.append(viewModel.getSelectedOrder());
                    suffix.append(viewModel.getSelectedWeek());
                }
                break;
            default:
                break;
        }
        repeatTypeText.setText(suffix.toString());
    }

    public void updateRepeatTypeVisibility() {
        // The week grid shows only for WEEK and the month section only for MONTH; DAY and YEAR
        // hide both.
        switch (viewModel.getMainEditType()) {
            case DAY:
                weekGrid.setVisibility(View.GONE);
                monthDayLayout.setVisibility(View.GONE);
                break;
            case WEEK:
                weekGrid.setVisibility(View.VISIBLE);
                monthDayLayout.setVisibility(View.GONE);
                break;
            case MONTH:
                weekGrid.setVisibility(View.GONE);
                monthDayLayout.setVisibility(View.VISIBLE);
                break;
            case YEAR:
                weekGrid.setVisibility(View.GONE);
                monthDayLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    public void updateMonthEditVisibility() {
        // Inside the month section, DAY shows the day grid and WEEK_DAY shows the pickers; any
        // other value leaves visibility unchanged.
        switch (viewModel.getMonthEditType()) {
            case DAY:
                monthPickersOuter.setVisibility(View.GONE);
                monthGrid.setVisibility(View.VISIBLE);
                break;
            case WEEK_DAY:
                monthPickersOuter.setVisibility(View.VISIBLE);
                monthGrid.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
