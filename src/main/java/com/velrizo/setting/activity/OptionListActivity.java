/*
 * A settings picker whose "which_list" extra selects one of two lists: type 0 for view mode and
 * week start, type 1 for default and all-day alarm times. Each type has two tabs, and onClick
 * switches between them by loading a different string array, preselected row and result code, then
 * rebuilding the adapter. Tapping a row or pressing back finishes with the current result code and
 * the selected row under "which_item", so the caller learns both which setting (codes 0 to 3) and
 * which value was chosen. onCreate must run in this order: data, views, listeners, then initViews,
 * which may click a tab.
 */
package com.velrizo.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.setting.adapters.OptionAdapter;

public class OptionListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TITLE = "Optional Activity";
    private final Context context = this;
    OptionAdapter adapter;
    ListView optionListView;
    TextView friendTabText;
    TextView eventTabText;
    LinearLayout tab2Layout;
    LinearLayout tab1Layout;
    LinearLayout backgroundLayout;
    private TopBar topBar;
    private LinearLayout tabsLayout;
    /**
     * Zero-based row to highlight and return; -1 until a tab's data has been loaded.
     */
    public int selectedIndex = -1;
    public int listType = -1;
    /**
     * Tells the caller which setting the result belongs to: 0 view mode, 1 first weekday, 2
     * default alarm time, 3 all-day alarm time. It is sent as the Activity result code.
     */
    public int resultCode = -1;
    public String[] titles;
    /**
     * Indexed by listType and holding the two tab labels; an empty array means the list has no
     * tabs.
     */
    public String[][] subOptions;
    String[] currentOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_option_list);

        initData();

        findViews();
        // Listeners must be registered before initViews, otherwise the performClick
        // there would reach no handler.
        initListeners();

        initViews();
    }

    private void initViews() {
        setupTopBar();

        // Tab 1 starts selected, which matches the switch below that loads the tab-1 data.
        eventTabText.setSelected(true);
        friendTabText.setSelected(false);
        // Loads the same data as a click on tab 1. Type 0 uses the three view-mode labels with the
        // stored mode's code as the row. Type 1 uses the alarm array with the stored code minus
        // one, so a stored code of 1 selects row 0.
        switch (listType) {
            case 0:
                String[] array = {"日程视图", "月视图", "日视图"};
                currentOptions = array;
                selectedIndex = AccountManager.getDefaultViewMode(getApplicationContext()).getCode();
                resultCode = 0;
                break;
            case 1:
                currentOptions = getResources().getStringArray(R.array.default_alarm_time_list);
                selectedIndex = AccountManager.getDefaultAlarmTime(getApplicationContext()).getCode() - 1;
                resultCode = 2;
                break;
            default:
                break;
        }
        setupAdapter();
        // Type 0 has no tab labels, so the strip is hidden and tab 2 is clicked programmatically.
        // That replaces the view-mode list just loaded with the week-start list and result code 1,
        // and setupAdapter runs a second time.
        if (subOptions[listType].length < 1) {
            tabsLayout.setVisibility(View.GONE);
            tab2Layout.performClick();
        } else {
            tabsLayout.setVisibility(View.VISIBLE);
            eventTabText.setText(subOptions[listType][0]);
            friendTabText.setText(subOptions[listType][1]);
        }

    }

    private void setupTopBar() {
        // The title comes from titles[listType]: week start for type 0, alarm setting for type 1.
        TopBarViewModel viewModel = TopBarViewModel.Factory.create(R.drawable.icon_back_gray, titles[listType], new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, null);
        topBar.bindViewModel(viewModel);

    }

    private void findViews() {
        backgroundLayout = (LinearLayout) findViewById(R.id.ll_optionlist_background);
        optionListView = (ListView) findViewById(R.id.setting_lv_options);
        tabsLayout = (LinearLayout) findViewById(R.id.ll_tabs);
        tab1Layout = (LinearLayout) findViewById(R.id.ll_tab1);
        tab2Layout = (LinearLayout) findViewById(R.id.ll_tab2);
        eventTabText = (TextView) findViewById(R.id.tv_message_event_tab);
        friendTabText = (TextView) findViewById(R.id.tv_message_friend_tab);
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
    }

    private void initListeners() {
        optionListView.setOnItemClickListener(this);
        tab1Layout.setClickable(true);
        tab2Layout.setClickable(true);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
    }


    private void initData() {
        // Defaults to type 0 when the extra is absent.
        listType = getIntent().getIntExtra("which_list", 0);
        titles = new String[]{getString(R.string.week_start), getString(R.string.alarm_setting)};
        subOptions = new String[][]{new String[0], {getString(R.string.default_alarm_time),
                getString(R.string.all_day_event_alarm_time)}};
    }

    private void setupAdapter() {
        adapter = new OptionAdapter(this, R.layout.item_option_list, R.id.setting_tv_option_list_row, currentOptions);
        //日程视图
        if ("日程视图".equals(currentOptions[0]) && selectedIndex == 3) {
            selectedIndex = 2;
        }
        adapter.setSelectedIndex(selectedIndex);
        optionListView.setAdapter(adapter);
        optionListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onBackPressed() {
        // Back returns the preselected row unchanged, so the caller gets back the current value
        // together with the active tab's result code.
        Intent mIntent = new Intent();
        mIntent.putExtra("which_item", selectedIndex);
        setResult(resultCode, mIntent);
        Log.d(OptionListActivity.this.getClass().getSimpleName(), resultCode + "");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tab1:
                eventTabText.setSelected(true);
                friendTabText.setSelected(false);
                if (listType == 0) {
                    String[] array = {"日程视图", "月视图", "日视图"};
                    currentOptions = array;
                    selectedIndex = AccountManager.getDefaultViewMode(getApplicationContext()).getCode();
                    resultCode = 0;
                } else {
                    currentOptions = getResources().getStringArray(R.array.default_alarm_time_list);
                    selectedIndex = AccountManager.getDefaultAlarmTime(getApplicationContext()).getCode() - 1;
                    resultCode = 2;
                }
                setupAdapter();
                break;
            case R.id.ll_tab2:
                eventTabText.setSelected(false);
                friendTabText.setSelected(true);
                if (listType == 0) {
                    currentOptions = getResources().getStringArray(R.array.week_start_list);
                    // Subtracting one turns the stored code into a zero-based row; for example,
                    // code 2 selects row 1. The all-day alarm branch below does the same.
                    selectedIndex = AccountManager.getFirstWeekday(getApplicationContext()).getCode() - 1;
                    resultCode = 1;
                } else {
                    currentOptions = getResources().getStringArray(R.array.all_day_event_alarm_time_list);
                    selectedIndex = AccountManager.getAllDayTaskAlarmTime(getApplicationContext()).getCode() - 1;
                    resultCode = 3;
                }
                setupAdapter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is returned right away, so the activity finishes on the first tap.
        this.selectedIndex = position;
        Intent mIntent = new Intent();
        mIntent.putExtra("which_item", selectedIndex);
        setResult(resultCode, mIntent);
        finish();
    }

    /**
     * Same flag toggle as on the QR screen: only FLAG_TRANSLUCENT_STATUS changes, and
     * setAttributes applies it.
     */
    protected void setFullscreen(boolean fullscreen) {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
