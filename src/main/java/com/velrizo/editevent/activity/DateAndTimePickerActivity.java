/*
 * Shows a two-page ViewPager of date and time pickers for an event, set up entirely from Intent
 * extras. onCreate reads the picker type, start page, auto-move target, start and end times,
 * all-day flag and event type, packs the dates into a PickerModel and hands it to PickersAdapter.
 * Selecting a page repaints the two page marks, and every scroll callback asks the adapter to
 * refresh its time range picker. onResume can jump to a requested page about one second after the
 * screen resumes, and a click is handled the same as the back key.
 */
package com.velrizo.editevent.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.calendar.model.EventType;
import com.velrizo.editevent.adapter.PickersAdapter;
import com.velrizo.editevent.enums.PickerType;
import com.velrizo.editevent.model.PickerModel;
import com.velrizo.editevent.widget.CostumedDurationViewPager;
import com.velrizo.utils.ZXDate;

import java.util.Timer;
import java.util.TimerTask;

public class DateAndTimePickerActivity extends BaseActivity implements
        View.OnClickListener {
    public CostumedDurationViewPager pickersContainer;
    /**
     * 控制开始结束时间是否是同一天
     */
    private boolean sameDay = false;
    private PickerType pickerType;
    public static String EXTRA_IS_AUTO_MOVE_NEEDED = "is_auto_move_needed";
    private Boolean autoMoveNeeded;

    public static String EXTRA_WHICH_PAGE = "which_page";
    private int whichPage;

    public static String EXTRA_START_PAGE = "start_page";
    private int startPage;

    public static String EXTRA_PICKER_TYPE = "picker_type";
    private PickersAdapter pickersAdapter;

    private long startTime;
    private long endTime;
    private ImageView pagerMarkFirst;
    private ImageView pagerMarkSecond;
    private LinearLayout upperSpace;
    private LinearLayout lowerSpace;
    private boolean scrollEnabled = true;
    private Boolean allDay;
    private boolean pageChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_and_time_picker);
        // A missing picker type falls back to Both, the only type that reads the start page,
        // auto-move and target page extras.
        pickerType = (PickerType) getIntent().getSerializableExtra(
                EXTRA_PICKER_TYPE);
        if (pickerType == null) {
            pickerType = PickerType.Both;
        }

        // For a single picker the page is fixed: DatePicker opens page 0 and every other type
        // opens page 1. autoMoveNeeded is assigned on every path, so the unboxing in onResume
        // always finds a value.
        if (pickerType == PickerType.Both) {
            startPage = this.getIntent().getIntExtra(EXTRA_START_PAGE, 0);
            autoMoveNeeded = this.getIntent().getBooleanExtra(EXTRA_IS_AUTO_MOVE_NEEDED, false);
            whichPage = this.getIntent().getIntExtra(EXTRA_WHICH_PAGE, 0);
        } else {
            autoMoveNeeded = false;
            if (pickerType == PickerType.DatePicker) {
                startPage = 0;
            } else {
                startPage = 1;
            }
        }
        // Missing start or end extras default to 0 and are still turned into ZXDate values below.
        startTime = this.getIntent().getLongExtra("start", 0);
        endTime = this.getIntent().getLongExtra("end", 0);
        if (new ZXDate(startTime).isSameDay(new ZXDate(endTime))) {
            sameDay = true;
        }
        allDay = getIntent().getBooleanExtra("is_all_day", false);


        String eventType = getIntent().getStringExtra("event_type");
        if (eventType == null) {
            // Without an event type, the model is labelled with the Work label.
            eventType = EventType.Work.getLabel();

        }

        ZXDate startDate = new ZXDate(startTime);
        ZXDate endDate = new ZXDate(endTime);

        pickersContainer = (CostumedDurationViewPager) this
                .findViewById(R.id.vp_pickers_container);
        pagerMarkFirst = (ImageView) findViewById(R.id.iv_pager_mark_1);
        pagerMarkSecond = (ImageView) findViewById(R.id.iv_pager_mark_2);
        upperSpace = (LinearLayout) findViewById(R.id.ll_date_and_time_picker_upper_space);
        lowerSpace = (LinearLayout) findViewById(R.id.ll_date_and_time_picker_lower_space);
        // The model carries the all-day flag, both dates and the label; the adapter builds its
        // pages from it together with the picker type.
        PickerModel newestModel = new PickerModel();
        newestModel.setAllDay(allDay);
        newestModel.setEndDate(endDate);
        newestModel.setStartDate(startDate);
        newestModel.setLabel(eventType);

        this.pickersAdapter = new PickersAdapter(this, newestModel,
                pickerType);
        pickersContainer.setAdapter(this.pickersAdapter);

        pickersContainer.setScrollDurationFactor(0.8);
        pickersContainer
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        updateMarks(position);
                    }

                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                        // Runs on every scroll callback during a swipe, not only when the page
                        // settles, so the time range picker is refreshed while the pages move.
                        DateAndTimePickerActivity.this.pickersAdapter
                                .refreshTimeRangePicker();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                });
        pickersContainer.setCurrentItem(startPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-move happens only when requested and the event is timed; all-day events stay on the
        // start page.
        if (autoMoveNeeded && !this.allDay) {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                int ticks = 0;

                @Override
                public void run() {

                    // Each tick is posted to the UI thread, so ticks is read and changed only
                    // there.
                    DateAndTimePickerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // skip the first tick, then move to the requested page once
                            if (ticks == 0) {
                                ++ticks;
                            } else {
                                // The second tick repaints the marks itself, then moves to
                                // whichPage and cancels the timer so nothing else runs.
                                updateMarks(whichPage);
                                pickersContainer.setCurrentItem(whichPage);
                                timer.cancel();
                            }

                        }
                    });

                }
            };
            // A delay of 0 and a period of 1000 ms make the first, counting-only tick run at once,
            // so the page change lands about one second after onResume.
            timer.schedule(timerTask, 0, 1000);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first; the result code and the hold/fade_out exit transition
        // are set after it.
        this.setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    private void updateMarks(int position) {
        // Position 0 highlights the first mark and position 1 the second; any other position
        // leaves both marks unchanged.
        switch (position) {
            case 0:
                pagerMarkFirst.setImageDrawable(getResources().getDrawable(
                        R.drawable.pager_marker_current));
                pagerMarkSecond.setImageDrawable(getResources().getDrawable(
                        R.drawable.pager_marker_other));
                break;
            case 1:
                pagerMarkFirst.setImageDrawable(getResources().getDrawable(
                        R.drawable.pager_marker_other));
                pagerMarkSecond.setImageDrawable(getResources().getDrawable(
                        R.drawable.pager_marker_current));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any view that uses this activity as its click listener behaves like the back key.
        this.onBackPressed();
    }

}
