/*
 * Builds a screen that lists the calendars held by the CalendarManager, grouped under headers,
 * with a check mark on each row that switches that calendar's visibility. onCreate reads the group
 * map once, then fills the item container group by group: a header, a divider line, one row per
 * calendar and a closing divider. Each row reports its clicks back to this activity. The activity
 * then writes the checked state of every row, not only the clicked one, to the manager.
 */
package com.velrizo.setting.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.models.CalendarModel;
import com.velrizo.setting.widget.VisibleCalendarItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisibleCalendarActivity extends BaseActivity implements VisibleCalendarItemView.OnCheckedChangeListener{

    final String tag = "VisibleCalendarActivity";

    /**
     * Group name mapped to its calendars. Because this is a HashMap, the order in which groups
     * appear on screen is not defined.
     */
    HashMap<String, ArrayList<CalendarModel>> calendarGroups;
    /**
     * Every row added by addCalendarItem, in screen order; saveVisibility walks this list.
     */
    ArrayList<VisibleCalendarItemView> itemViews;

    LinearLayout itemContainer;
    RelativeLayout bottomLayout;
    CalendarManager calendarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visible_calendar_manager);

        this.calendarManager = CalendarManager.getInstance(this);
        this.calendarGroups = calendarManager.getCalendarGroups();
        this.itemViews = new ArrayList<>();

        // findViews has to run first, because initTopBar uses topBar and buildCalendarList adds to
        // itemContainer, and both are null until it runs.
        findViews();
        initTopBar();
        buildCalendarList();
        setupListeners();
    }

    @Override
    public void onCheckedChanged() {
        // Called after the clicked row has already flipped its own state, so the saved states
        // include the change.
        saveVisibility();
    }

    private TopBar topBar;

    private void initTopBar() {
        setupTopBar();
    }

    private void setupTopBar() {
        TopBarViewModel viewModel = TopBarViewModel.Factory.create(
                R.drawable.arrow_left,
                ResUtils.getString(R.string.visible_calendar_manager),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, null);
        topBar.bindViewModel(viewModel);
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.topBar);
        itemContainer = (LinearLayout) findViewById(R.id.item_container);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
    }

    private void buildCalendarList() {
        // For a group of three calendars this adds a header, a divider, three rows and a closing
        // divider.
        for (String calendarGroupName : calendarGroups.keySet()) {
            addGroupHeader(calendarGroupName);
            addDivider();

            List<CalendarModel> calendars = calendarGroups.get(calendarGroupName);
            for (int i = 0; i < calendars.size(); i++) {
                CalendarModel calendar = calendars.get(i);
                // Makes the color opaque: a non-negative value (alpha below 0x80, e.g. a 0xRRGGBB
                // color without alpha) gets alpha 0xFF with its RGB kept; negative values are kept.
                // This changes the model object in place.
                calendar.color = calendar.color < 0 ? calendar.color : calendar.color | 0xFF000000;
                // addCalendarItem inverts this flag. With three calendars, rows 0 and 1 keep their
                // own line and row 2 hides it, and the group's closing divider takes its place.
                if (i < calendars.size() - 1) { // 只到倒数第二个元素时，才画出分割线
                    addCalendarItem(calendar.title, calendar.color, calendar.visible, calendar.id, false);
                } else {
                    addCalendarItem(calendar.title, calendar.color, calendar.visible, calendar.id, true);
                }
            }

            addDivider();
        }
    }

    /*
     * 各分组之间的分割线
     */
    private void addDivider() {
        ImageView dividerView = new ImageView(this);
        // The height is 2 raw pixels, not dp, so the line is not scaled by screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        dividerView.setLayoutParams(params);
        int color = Color.parseColor("#d2dbe1");
        dividerView.setBackgroundColor(color);
        itemContainer.addView(dividerView);
    }

    /*
     * 分组名
     */
    private void addGroupHeader(String content) {
        TextView groupHeaderView = new AppCompatTextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 42)); // 共42dp
        groupHeaderView.setLayoutParams(params);
        groupHeaderView.setText(content);
        // Gives a 16dp left inset. The 8dp bottom padding, together with bottom gravity, keeps the
        // text 8dp above the next line inside the 42dp height.
        groupHeaderView.setPadding(DisplayUtil.dip2px(this, 16), 0, 0, DisplayUtil.dip2px(this, 8));
        groupHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        groupHeaderView.setTextColor(ResUtils.getColor(R.color.colorHint));
        groupHeaderView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        itemContainer.addView(groupHeaderView);
    }

    /*
     * 日历项
     */
    private void addCalendarItem(String title, int color, int showed, long itemId, boolean divider) {
        VisibleCalendarItemView itemView = new VisibleCalendarItemView(this);
        itemView.setTitleText(title);
        itemView.setMarkColor(color);
        // Only 0 means hidden; any other value, such as 1, shows the row as checked.
        if (showed == 0) {
            itemView.showUnchecked();
        } else {
            itemView.showChecked();
        }
        itemView.setItemId(itemId);
        // divider is true for a group's last row, so that row's own line is hidden.
        itemView.setDivider(!divider);

        itemViews.add(itemView);
        itemContainer.addView(itemView);
        itemView.setOnCheckedChangeListener(this);
    }

    private void setupListeners() {
    }

    /*
     * 保存mark状态
     */
    private void saveVisibility() {
        // Writes every row, not only the changed one, so one click makes one setCalendarVisible
        // call per calendar on screen, passing the row id and its 1 or 0 state.
        for (VisibleCalendarItemView itemView : itemViews) {
            calendarManager.setCalendarVisible(itemView.getItemId(), itemView.getCheckedState());
        }
    }
}
