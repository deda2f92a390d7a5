/*
 * Shows a checkable list of reminder options for an event, loaded from a string array that differs
 * for all-day events, and lets the user toggle several of them, with position 0 acting as an
 * exclusive choice. A view model supplies the all-day flag and the existing reminders.
 * applyViewModel turns these into zero-based list positions in selectedIndexes plus a summary
 * string, and refreshAdapter pushes both into the list and the text line. Binding may happen
 * before or after the view is inflated, because createContentView re-applies a stored view model.
 * Confirming in the top bar hands the selected positions back to the view model only if the user
 * touched the list.
 */
package com.velrizo.detail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.enums.DefaultAlarmTime;
import com.velrizo.account.enums.DefaultAllDayAlarmTime;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.IViewModel;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.alarm.abs.AbsAlarmTime;
import com.velrizo.detail.vm.EditReminderFragmentVM;
import com.velrizo.models.CalendarReminderModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user pick one or more reminder times from a list;
 * the first option excludes all others.
 */
public class EditReminderFragment extends BaseFragment
        implements IFragment {

    public View rootView;
    private View rootContainer;

    ImageView alarmIcon;
    RelativeLayout inputContainer;
    ListView alarmList;
    TextView alarmText;

    public TopBar topBar;
    /**
     * Text built from the existing reminders. While it is non-empty it is shown instead of the
     * joined option names, and refreshAdapter clears it once a selection exists, so later
     * refreshes show the user's picks.
     */
    String alarmSummary;
    String[] alarmOptions;

    /**
     * Zero-based positions into alarmOptions that are checked. The adapter holds this same set, so
     * changes appear on the next notify. The click handler never keeps position 0 together with
     * other positions.
     */
    final Set<Integer> selectedIndexes = new HashSet<>();
    boolean allDay = false;
    OptionsAdapter optionsAdapter;
    private EditReminderFragmentVM viewModel;
    /**
     * Set by any list tap; the confirm button submits only when this is true.
     */
    private boolean changed;

    @Override
    public void bindViewModel(IViewModel viewModel) {
        bindViewModel((EditReminderFragmentVM) viewModel);
    }

    @Override
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_alarm, container, false);
        findViews();
        setupListeners();
        setupTopBar();
        // A view model bound before inflation was only stored, because bindViewModel skips
        // applying it while rootView is null; it is applied now that the views exist.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return rootView;
    }

    public void applyViewModel(EditReminderFragmentVM vm) {
        allDay = vm.isEnabled();
        List<CalendarReminderModel> reminders = vm.getReminders();
        // Positions are computed with the same allDay flag that picks the option array, so they
        // index the array that is shown.
        Set<Integer> indexes = collectAlarmIndexes(reminders, allDay);
        selectedIndexes.clear();
        selectedIndexes.addAll(indexes);
        if (allDay) {
            alarmOptions = getAllDayAlarmModes();
        } else {
            alarmOptions = getAlarmModes();
        }
        alarmSummary = AbsAlarmTime.describeReminders(allDay, reminders);
    }

    public static String[] getAlarmModes() {
        return ResUtils.getResources().getStringArray(R.array.alarm_mode_list);
    }

    public static String[] getAllDayAlarmModes() {
        return ResUtils.getResources().getStringArray(R.array.alarm_mode_all_day_list);
    }

    /**
     * Maps reminders to zero-based list positions. A null or empty list yields only the None
     * entry, whose code becomes a position by subtracting one. Reminders that AbsAlarmTime cannot
     * place (null index) are skipped, so a non-empty list can still produce an empty set.
     */
    public static Set<Integer> collectAlarmIndexes(List<CalendarReminderModel> reminders,
            boolean allDay) {
        Set<Integer> indexes = new HashSet<>();
        if (reminders == null || reminders.isEmpty()) {
            Integer noneIndex;
            if (allDay) {
                noneIndex = DefaultAllDayAlarmTime.None.getCode() - 1;
            } else {
                noneIndex = DefaultAlarmTime.None.getCode() - 1;
            }
            indexes.add(noneIndex);
        } else {
            for (CalendarReminderModel reminder : reminders) {
                Integer index = AbsAlarmTime.getReminderIndex(allDay, reminder);
                if (index != null) {
                    indexes.add(index);
                }
            }
        }
        return indexes;
    }

    @Override
    public void onUiRefresh() {
        refreshAdapter();
    }

    public void bindViewModel(EditReminderFragmentVM viewModel) {
        this.viewModel = viewModel;
        // Without views there is nothing to fill; the view model is kept and applied later from
        // createContentView.
        if (rootView != null) {
            this.viewModel.setFragment(this);
            applyViewModel(viewModel);
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        // True when no adapter exists yet. The first call creates the adapter and attaches it to
        // the list; later calls only notify it.
        boolean hadAdapter = (optionsAdapter == null);
        if (hadAdapter) {
            optionsAdapter = new OptionsAdapter(getActivity(),
                    R.id.lv_alarms, R.id.tv_item_content);
        }
        optionsAdapter.setOptions(selectedIndexes, alarmOptions);
        if (hadAdapter) {
            alarmList.setAdapter(optionsAdapter);
        } else {
            optionsAdapter.notifyDataSetChanged();
        }
        updateAlarmText(selectedIndexes, alarmSummary);
        // Once any position is checked the summary is dropped, so it is shown at most until the
        // first refresh that has a selection; an empty selection keeps it.
        if (!selectedIndexes.isEmpty()) {
            alarmSummary = null;
        }
    }

    private void setupTopBar() {
        TopBarViewModel tb = TopBarViewModel.Factory.create(R.drawable.icon_close_gray,
                getString(R.string.set_alarm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackKeyPressed();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without any list tap the confirm button acts like close and nothing is
                        // submitted.
                        if (!changed) {
                            onBackKeyPressed();
                        } else if (viewModel != null) {
                            // Copies the set into a list; HashSet iteration order is not
                            // guaranteed, so the list is not necessarily sorted.
                            ArrayList<Integer> indexes = new ArrayList<>();
                            for (Integer index : selectedIndexes) {
                                indexes.add(index);
                            }
                            viewModel.applyReminderOffsets(indexes);
                        }
                    }
                });
        topBar.bindViewModel(tb);
    }

    private void findViews() {
        rootContainer = rootView.findViewById(R.id.ll_root_container__of_set_alarm_fragment);
        alarmIcon     = (ImageView) rootView.findViewById(R.id.iv_set_alarm);
        inputContainer= (RelativeLayout) rootView.findViewById(R.id.rl_set_alarm_input_container);
        alarmList     = (ListView) rootView.findViewById(R.id.lv_alarms);
        alarmText     = (TextView) rootView.findViewById(R.id.tv_alarm_text);
        topBar        = (TopBar) rootView.findViewById(R.id.cc_top_bar);
    }

    private void setupListeners() {
        rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing, eat all click, don't propagate call back
            }
        });

        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping position 0 replaces every other choice. Tapping it while it is already
                // checked changes nothing but still marks the screen as changed.
                if (position == 0) {
                    if (!selectedIndexes.contains(0)) {
                        selectedIndexes.clear();
                        selectedIndexes.add(0);
                        onUiRefresh();
                    }
                } else {
                    // Set has only remove(Object), so the int is boxed and the value is removed,
                    // not an element by index. Any other tap first drops position 0 and then
                    // toggles itself, and unchecking the last choice falls back to 0. Example: {0}
                    // tap 2 gives {2}; tap 3 gives {2,3}; tapping 2 and 3 again gives {} and then
                    // {0}.
                    selectedIndexes.remove(0);
                    if (selectedIndexes.contains(position)) {
                        selectedIndexes.remove(position);
                        if (selectedIndexes.size() == 0) {
                            selectedIndexes.add(0);
                        }
                    } else {
                        selectedIndexes.add(position);
                    }
                    onUiRefresh();
                }
                changed = true;
            }
        });
    }

    /**
     * A non-empty summary wins. With no positions, the first option name is shown; otherwise names
     * are joined in ascending position order. Example: positions {3,1} give
     * alarmOptions[1]、alarmOptions[3], with the trailing separator cut after the loop.
     */
    private void updateAlarmText(Set<Integer> positions, String alarmSummary) {
        if (!TextUtils.isEmpty(alarmSummary)) {
            ViewUtils.setTextIfChanged(alarmText, alarmSummary);
        } else if (positions == null || positions.size() == 0) {
            ViewUtils.setTextIfChanged(alarmText, alarmOptions[0]);
        } else {
            Integer[] array = new Integer[positions.size()];
            positions.toArray(array);
            Arrays.sort(array);
            String joined = "";
            for (int position : array) {
                joined += alarmOptions[position] + "、";
            }
            joined = joined.substring(0, joined.length() - "、".length());
            alarmText.setText(joined);
        }
    }


    @Override
    protected boolean onBackKeyPressed() {
        // The back key is always consumed. The screen is hidden only when no view model is bound
        // or the bound one reports itself not valid.
        if (viewModel == null || !viewModel.isValid()) {
            removeFromActivity();
        }
        return true;
    }

    @Override
    public void removeFromActivity() {
        // Hides the fragment with a bottom-to-top transition instead of removing it from the
        // fragment manager.
        StyleUtils.beginTransition(getBaseActivity(), EnterDirection.BOTTOM2TOP, false)
                .hide(this)
                .commit();
    }

    /**
     * Renders each option with a checked or unchecked radio icon, based on the position set shared
     * with the fragment.
     */
    private class OptionsAdapter extends ArrayAdapter<String> {
        Set<Integer> checkedIndexes;
        Context context;

        public OptionsAdapter(Context context, int itemViewLayoutId, int textViewId) {
            super(context, itemViewLayoutId, textViewId, new ArrayList<String>());
            this.context = context;
        }

        /**
         * Stores the set by reference and replaces the option list. getView reads checkedIndexes,
         * so this must run before the list is drawn.
         */
        public void setOptions(Set<Integer> positions, String[] options) {
            checkedIndexes = positions;
            clear();
            addAll(options);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; only a missing row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_set_alarm, parent, false);
            }

            String option = getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_item_pitch);
            TextView desc = (TextView) convertView.findViewById(R.id.tv_item_content);

            if (checkedIndexes.contains(position)) {
                icon.setImageResource(R.drawable.icon_radio_check_on);
            } else {
                icon.setImageResource(R.drawable.icon_radio_check_off);
            }
            desc.setText(option);
            return convertView;
        }
    }
}
