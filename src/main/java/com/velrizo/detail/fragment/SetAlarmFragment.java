/*
 * Shows a checklist of reminder options for an event and reports the chosen option positions back
 * through an OnInformationSetListener. onCreateContentView runs findViews, bindListeners,
 * setupTopBar, loadArguments and updateOptions in that order, and loadArguments must come before
 * updateOptions because it fills optionLabels and the initial selection. OptionsAdapter holds the
 * same selectedIndices set by reference, so item clicks edit it in place and refreshOptions only
 * has to notify the adapter and redraw the summary. Confirm sends the positions under
 * ALARM_LIST_KEY, while cancel and back let the listener act before the page is removed.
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
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.alarm.abs.AbsAlarmTime;
import com.velrizo.editevent.listener.OnInformationSetListener;
import com.velrizo.models.CalendarReminderModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SetAlarmFragment extends BaseFragment {
    /**
     * Both keys hold "alarm": the incoming arguments carry CalendarReminderModel parcelables under
     * it, and the result bundle carries option positions under it.
     */
    public static final String ALARM_LIST_KEY = "alarm";
    public static final String ALARM_KEY = "alarm";
    public static final String FROM_DETAIL_KEY = "from_detail";
    String[] optionLabels;
    public View rootView;
    RelativeLayout headerLayout;
    ListView optionsList;
    TextView summaryText;

    String pendingSummary;
    Set<Integer> selectedIndices = new HashSet<>();
    Boolean allDay = false;
    protected OnInformationSetListener informationSetListener = null;
    private View clearView;
    /**
     * viewCount and optionCount are static, so every instance shares them; updateOptions resets
     * viewCount and records the option count when it first creates an adapter, and getView
     * increments viewCount on each bind.
     */
    static int viewCount = 0;
    static int optionCount = 0;
    /**
     * Set by any option tap; while it is false the confirm button only closes the page.
     */
    boolean changed;

    class OptionsAdapter extends ArrayAdapter<String>  {
        Context context;
        Set<Integer> selectedIndices;
        public OptionsAdapter(Context context, int resource, int textViewResourceId, String[] objects, Set selectedIndices) {
            super(context, resource, textViewResourceId, objects);
            this.context = context;
            this.selectedIndices = selectedIndices;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The ListView reuses rows, so the checkbox icon is set on every bind, not only when a
            // row is inflated.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_alarm_option, parent, false);
            }
            viewCount++;
            String option = getItem(position);
            ImageView itemIcon = (ImageView) convertView.findViewById(R.id.item_alarm_option_icon);
            TextView label = (TextView) convertView.findViewById(R.id.item_alarm_option_label);
            if (selectedIndices.contains(position)) {
                itemIcon.setImageResource(R.drawable.checkbox_select);
            } else {
                itemIcon.setImageResource(R.drawable.checkbox_select_off);
            }

            label.setText(option);
            return convertView;
        }
    }
    OptionsAdapter optionsAdapter;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_alarm, container, false);
        findViews();
        bindListeners();
        setupTopBar();
        loadArguments();
        updateOptions();
        return rootView;
    }

    /**
     * With no arguments, allDay stays false and nothing is preselected, so the summary falls back
     * to the first label.
     */
    public void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            allDay = bundle.getBoolean("is_all_day", false);
            ArrayList<CalendarReminderModel> alarmList = bundle.getParcelableArrayList(ALARM_KEY);
            if (alarmList != null) {
                // Each reminder is mapped to its option position, and reminders with no matching
                // position are dropped.
                for (CalendarReminderModel reminder : alarmList) {
                    Integer index = AbsAlarmTime.toOptionIndex(allDay, reminder);
                    if (index != null) {
                        selectedIndices.add(index);
                    }
                }
            } else {
                // Without a reminder list the None option is selected; its enum value minus one
                // gives its position in the list.
                Integer index = allDay ? DefaultAllDayAlarmTime.None.getValue() - 1 : DefaultAlarmTime.None.getValue() - 1;
                selectedIndices.add(index);
            }
            // Kept only as a fallback summary for when no reminder mapped to a position, because
            // updateOptions discards it once anything is selected.
            pendingSummary = AbsAlarmTime.toDisplayText(allDay, alarmList);
        }
        // The label array is chosen after allDay is read, so all-day events get the all-day option
        // list, and every stored position indexes into whichever array was picked.
        if (allDay) {
            optionLabels = getResources().getStringArray(R.array.alarm_options_all_day);
        } else {
            optionLabels = getResources().getStringArray(R.array.alarm_options);
        }

    }

    final void refreshOptions() {
        updateOptions();
    }

    private void updateOptions() {
        // The first call builds the adapter over optionLabels and the shared set; later calls only
        // notify it, since the set has already been changed in place.
        if (optionsAdapter == null) {
            optionCount = optionLabels.length;
            viewCount = 0;
            optionsAdapter = new OptionsAdapter(getActivity(), R.id.fragment_set_alarm_options_list, R.id.item_alarm_option_label, optionLabels, selectedIndices);
            optionsList.setAdapter(optionsAdapter);
        } else {
            optionsAdapter.notifyDataSetChanged();
        }
        showSummary(selectedIndices, pendingSummary);
        if (!selectedIndices.isEmpty()) {
            pendingSummary = null;
        }
    }

    private void setupTopBar() {
        String leftText = getString(R.string.cancel);
        TopBarViewModel vm = TopBarViewModel.Factory.create(R.drawable.btn_check, leftText,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPressed();
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without any tap this acts like cancel; after a tap the positions go to the
                    // listener, and if no listener is set nothing happens.
                    if (!changed) {
                        handleBackPressed();
                    } else {
                        if (informationSetListener != null) {
                            ArrayList<Integer> list = new ArrayList<>();
                            // Positions are copied in HashSet iteration order, so the list is not
                            // guaranteed to be sorted.
                            for (int i: selectedIndices) {
                                list.add(i);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putIntegerArrayList(ALARM_LIST_KEY, list);
                            informationSetListener.onInformationSet(bundle);
                        }
                    }
                }
            });
        topBar.bindViewModel(vm);
    }

    private void findViews() {
        clearView = rootView.findViewById(R.id.fragment_set_alarm_clear);
        iconView = (ImageView) rootView.findViewById(R.id.fragment_set_alarm_icon);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_set_alarm_header);
        optionsList = (ListView) rootView.findViewById(R.id.fragment_set_alarm_options_list);
        summaryText = (TextView) rootView.findViewById(R.id.fragment_set_alarm_summary);
        topBar = (TopBar) rootView.findViewById(R.id.fragment_set_alarm_topbar);
    }
    private void bindListeners() {
        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Intentionally empty.
            }
        });
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is exclusive: choosing it clears every other option, and tapping it
                // while it is already chosen changes nothing but still marks the page changed.
                if (position == 0) {
                    //“无”被选中
                    if (!selectedIndices.contains(0)) {
                        selectedIndices.clear();
                        selectedIndices.add(0);
                        refreshOptions();
                    }
                } else {
                    // Picking a real option drops position 0, and removing the last real option
                    // puts 0 back, so the set never ends up empty; for example, from {2,5} tapping
                    // 5 gives {2}, then tapping 2 gives {0}.
                    selectedIndices.remove(0);
                    //取消勾选 至少保存一项
                    if (selectedIndices.contains(position)) {
                        selectedIndices.remove(position);
                        if (selectedIndices.size() == 0) {
                            selectedIndices.add(0);
                        }
                    } else { //选中提醒选项
                        selectedIndices.add(position);
                    }
                    refreshOptions();
                }
                changed = true;
            }
        });
    }
    public SetAlarmFragment setOnInformationSetListener(OnInformationSetListener listener){
        this.informationSetListener = listener;
        return this;
    }
    ImageView iconView;

    /**
     * An empty selection shows the given summary, or the first label when there is none; otherwise
     * labels are joined in ascending position order with "、" and the trailing separator is cut, so
     * {3,1} shows label 1、label 3.
     */
    private void showSummary(Set<Integer> set, String summary) {
        String text = "";
        if (set == null || set.size() == 0) {
            if (!TextUtils.isEmpty(summary)) {
                ViewUtils.setTextIfChanged(summaryText, summary);
            } else {
                ViewUtils.setTextIfChanged(summaryText, optionLabels[0]);
            }
        } else {
            Integer[] array = new Integer[set.size()];
            array = set.toArray(array);
            Arrays.sort(array);
            for (int index: array) {
                text = text + optionLabels[index] + "、";
            }
            text = text.substring(0, text.length() - 1);
            summaryText.setText(text);
        }
    }

    @Override
    protected boolean handleBackPressed() {
        boolean r = false;
        if (informationSetListener != null) {
            r = informationSetListener.onBackPressed();
        }
        if (r == false) {
            closePage();
            r = true;
        }
        return r;
    }

    @Override
    public void closePage() {
        // Removes this fragment with the bottom slide animations; nothing is added to the back
        // stack.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out).remove(this).commit();
    }
    public TopBar topBar;
}
