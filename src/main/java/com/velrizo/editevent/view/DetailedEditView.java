/*
 * Shows and edits one calendar event as a scrolling form with a title, dates and times, invitees,
 * calendar, location map, alarm, repeat rule, note and a delete button. bindViewModel reads a
 * DetailedEditViewModel and its CalendarEventModel into these widgets, and onUiRefresh repeats the
 * same binding. User input goes back two ways: title edits are written straight into the event
 * model, and most taps are passed to the view model's handleClick after the keyboard is hidden.
 * The host has to forward its lifecycle to the map, and onMapCreate must run before a located
 * event is bound, because the map handle is only set there.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.CursorAutoVisibleEditText;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.alarm.abs.AbsAlarmTime;
import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.editevent.Utils;
import com.velrizo.editevent.enums.PickerType;
import com.velrizo.editevent.vm.ChooseCalendarItemViewModel;
import com.velrizo.editevent.vm.DetailedEditViewModel;
import com.velrizo.editevent.widget.ChooseCalendarItemView;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.utils.ZXDate;

public class DetailedEditView extends ScrollView implements View.OnClickListener,
        IView<DetailedEditViewModel> {


    public static final String TAG = "DetailedEditView";


    //input Text
    CursorAutoVisibleEditText mTitleInput;

    /**
     * Clear-text icon for the title; the title's TextWatcher shows it only while the title has
     * text.
     */
    private View clearButton;

    LinearLayout mDateContainer;

    LinearLayout mTimeContainer;

    ImageView dateSeparateLine;

    ImageView mSeparateLine;


    TextView mStartDateText;


    TextView mStartTimeText;

    TextView mDateHintText;

    TextView mTimeHintText;

    TextView start_Title;

    TextView end_Title;

    TextView mEndTimeText;

    /**
     * Overlay on the date and time area. bindViewModel shows it when the time is not editable, and
     * its click listener swallows the taps.
     */
    private View mTimeMask;

    //邀请界面的属性
    RelativeLayout organizerRl;

    ImageView organizerIcon;

    TextView organizerName;

    private View invitePanel;

    RelativeLayout inviteContainer;

    TextView inviteNumberTv;

    RelativeLayout invitemoreRl;

    private TextView inviteText;

    LinearLayout attendeesList;

    // channel
    private ViewGroup channelContainer;

    RelativeLayout locationContainer;

    TextView locationText;

    ImageView deleteLocationIcon;



    //地图
    TextureMapView mapView = null;
    /**
     * Set only in onMapCreate and read by bindLocation, so binding an event with coordinates
     * before onMapCreate has no map to move.
     */
    AMap map;
    UiSettings uiSettings;

    FrameLayout mapContainer;

    private View locationTextContainer;

    private View mapClickMask;

    TextView alarmText;

    RelativeLayout alarmContainer;

    ImageView deleteAlarmIcon;

    //=========重复提醒的属性=============
    RelativeLayout repeatContainer;

    TextView repeatTimeText;
    private View repeatTimeContainer;

    TextView repeatModeText;
    private View repeatModeContainer;

    ImageView deleteRepeatIcon;

    //我们的备注的属性
    RelativeLayout ReNoteContainer;

    TextView noteText;

    ImageView deleteNoteIcon;

    View locationRow;
    View alarmRow;
    View repeatRow;
    View noteRow;
    View deleteRow;

    private View locationContainerViewListLayout;

    private TextView deleteText;

    private Context context;

    /**
     * Calendar (channel) picker row, created in initCalendarItem and rebound on each
     * bindCalendarChooser call.
     */
    public ChooseCalendarItemView calendarItem;

    public DetailedEditView(Context context) {
        super(context);

        init(context);

    }

    public DetailedEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public DetailedEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    /**
     * The steps run in a fixed order: inflate first, so findViews can find the children; then
     * attach listeners to those children; then add the calendar row to the container that
     * findViews looked up.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_edit_event_detailed_edit, this, true);
        findViews();
        setupListeners();

        initCalendarItem();
    }

    private void initCalendarItem() {
        // Gives the time mask its no-edit background colour. Its visibility is set later, during
        // binding.
        ViewUtils.setBackgroundColorOrRipple(mTimeMask, ResUtils.getColor(R.color.bg_no_edit));
        calendarItem = new ChooseCalendarItemView(getContext());
        // Inserts the calendar row at index 0, so it sits above anything the layout already puts
        // in the channel container.
        channelContainer.addView(calendarItem.inflate(getContext(), channelContainer).getAndroidView(), 0);
    }

    // Map ====================================
    public void onMapCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);


        if (map == null) {
            map = mapView.getMap();
            uiSettings = map.getUiSettings();
        }

        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        mapView.setOnTouchListener(null);
    }

    /**
     * Each of these four methods hands one host lifecycle event to the map view, so the host must
     * call them in step with its own lifecycle.
     */
    public void onMapResume() {
        mapView.onResume();
    }

    public void onMapPause() {
        mapView.onPause();
    }

    public void saveMapState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onMapDestroy() {
        mapView.onDestroy();
    }

    /**
     * Looks up every child of the inflated layout by id. It must run after inflation and before
     * setupListeners, since the listeners are attached to these references.
     */
    private void findViews() {
        mTitleInput = (CursorAutoVisibleEditText) findViewById(R.id.et_detail_edit_input);
        clearButton = findViewById(R.id.iv_button_clear_in_detail_edit);
        mDateContainer = (LinearLayout) findViewById(R.id.ll_detail_edit_date);
        mTimeContainer = (LinearLayout) findViewById(R.id.ll_detail_edit_time);
        dateSeparateLine = (ImageView) findViewById(R.id.iv_date_container_separate_line);
        mStartDateText = (TextView) findViewById(R.id.tv_detail_edit_last_dates);
        mStartTimeText = (TextView) findViewById(R.id.tv_detail_edit_last_time);
        mEndTimeText = (TextView) findViewById(R.id.tv_detail_edit_last_time2);
        mSeparateLine = (ImageView) findViewById(R.id.iv_detail_seperate);
        mDateHintText = (TextView) findViewById(R.id.tv_detail_edit_date_hint);
        mTimeHintText = (TextView) findViewById(R.id.tv_detail_edit_time_hint);
        start_Title = (TextView) findViewById(R.id.tv_detail_start_title);
        end_Title = (TextView) findViewById(R.id.tv_detail_end_title);
        mTimeMask = findViewById(R.id.ll_mask_forbid_edit_time);
        organizerRl = (RelativeLayout) findViewById(R.id.rl_detail_edit_organiger_container);
        organizerIcon = (ImageView) findViewById(R.id.iv_organizer__in_detail_edit_view);
        organizerName = (TextView) findViewById(R.id.tv_organizer_name);
        invitePanel = findViewById(R.id.widget_detailed_edit_invite_panel);
        inviteContainer = (RelativeLayout) findViewById(R.id.rl_detail_edit_invite_container);
        inviteNumberTv = (TextView) findViewById(R.id.tv_invite_number);
        invitemoreRl = (RelativeLayout) findViewById(R.id.rl_detail_edit_invite_more);
        inviteText = (TextView) findViewById(R.id.tv_invite_desc);
        attendeesList = (LinearLayout) findViewById(R.id.ll_detail_edit_invite_attendees);
        channelContainer = (ViewGroup) findViewById(R.id.fl_channel_container);
        locationContainer = (RelativeLayout) findViewById(R.id.rl_detail_edit_location_container);
        locationContainerViewListLayout = findViewById(R.id.ll_detail_edit_location_container);
        locationText = (TextView) findViewById(R.id.tv_detail_edit_location);
        deleteLocationIcon = (ImageView) findViewById(R.id.iv_detail_edit_delete_location);
        mapView = (TextureMapView) findViewById(R.id.map_View);
        mapContainer = (FrameLayout) findViewById(R.id.fl_location_map);
        locationTextContainer = findViewById(R.id.rl_location_text_container);
        mapClickMask = findViewById(R.id.v_click_mask_map);
        alarmContainer = (RelativeLayout) findViewById(R.id.rl_detail_edit_alarm_container);
        alarmText = (TextView) findViewById(R.id.tv_detail_edit_alarm);
        deleteAlarmIcon = (ImageView) findViewById(R.id.iv_detail_edit_delete_alarm);
        repeatContainer = (RelativeLayout) findViewById(R.id.rl_detail_edit_repeat_container);
        repeatTimeText = (TextView) findViewById(R.id.tv_detail_edit_repeat_time);
        repeatTimeContainer = findViewById(R.id.fl_detail_edit_repeat_time);
        repeatModeText = (TextView) findViewById(R.id.tv_detail_edit_repeat_mode);
        repeatModeContainer = findViewById(R.id.fl_detail_edit_repeat_mode);
        deleteRepeatIcon = (ImageView) findViewById(R.id.iv_detail_edit_delete_repeat);
        ReNoteContainer = (RelativeLayout) findViewById(R.id.rl_detail_edit_note_container);
        noteText = (TextView) findViewById(R.id.tv_detail_edit_note);
        deleteNoteIcon = (ImageView) findViewById(R.id.iv_detail_edit_delete_note);
        locationRow = findViewById(R.id.rl_detail_location);
        alarmRow = findViewById(R.id.rl_detail_alarm);
        repeatRow = findViewById(R.id.rl_detail_repeat);
        noteRow = findViewById(R.id.rl_detail_note);
        deleteRow = findViewById(R.id.rl_detail_delete);
        deleteText = (TextView) findViewById(R.id.tv_delete);
    }

    /**
     * Sets up the touch handling for the date and time containers, wraps clicks so the keyboard is
     * hidden first, and adds the title watcher, the clear button and the time mask.
     */
    private void setupListeners() {
        // One listener serves both the date and the time container and uses the view id to tell
        // them apart.
        OnTouchListener clickShowHideListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // On press, the separator image and background highlight the half that was
                    // touched, and the keyboard is hidden whatever was pressed.
                    case MotionEvent.ACTION_DOWN:
                        switch (view.getId()) {
                            case R.id.ll_detail_edit_date:
                                dateSeparateLine.setImageDrawable(getResources().getDrawable
                                        (R.drawable.icon_date_display_left));
                                mDateContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_f5f8fa));
                                break;
                            case R.id.ll_detail_edit_time:
                                dateSeparateLine.setImageDrawable(getResources().getDrawable
                                        (R.drawable.icon_date_display_right));
                                mTimeContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_f5f8fa));
                                break;
                        }
                        KeyboardUtils.hideKeyboard(mTitleInput);
                        break;
                    case MotionEvent.ACTION_UP: {
                        // The release point is in the view's own coordinates, so the picker opens
                        // only if the finger lifts inside the bounds. For example, lifting at x =
                        // -5 after dragging off to the left opens nothing.
                        if (motionEvent.getX() >= 0 && motionEvent.getX() <= view.getWidth() &&
                                motionEvent.getY() >= 0 && motionEvent.getY() <= view.getHeight()) {
                            switch (view.getId()) {
                                case R.id.ll_detail_edit_date:
                                    // Opening the picker goes through the editor view model
                                    // reached from the bound view model, so a release before
                                    // bindViewModel has run finds no view model.
                                    viewModel.getEditEventViewModel().openDateTimePicker(PickerType.DatePicker);
                                    break;
                                case R.id.ll_detail_edit_time:
                                    viewModel.getEditEventViewModel().openDateTimePicker(PickerType.TimePicker);
                                    break;
                            }
                        }
                    }
                    // The ACTION_UP case has no break and falls through to here, so the highlight
                    // is also cleared after a release as well as on a cancel.
                    case MotionEvent.ACTION_CANCEL: {
                        resetDateTimeBackground();
                    }
                }
                // Returning true for every event claims the whole gesture, so the container gets
                // the UP and CANCEL events it needs to clear its highlight.
                return true;
            }
        };

        // Starts both containers in their plain state before any touch arrives.
        resetDateTimeBackground();
        mDateContainer.setOnTouchListener(clickShowHideListener);
        mTimeContainer.setOnTouchListener(clickShowHideListener);
        locationContainer.setOnClickListener(wrapClickListener(this));
        locationContainerViewListLayout.setOnClickListener(wrapClickListener(this));
        mapClickMask.setOnClickListener(wrapClickListener(this));
        locationRow.setOnClickListener(wrapClickListener(this));
        alarmRow.setOnClickListener(wrapClickListener(this));
        alarmContainer.setOnClickListener(wrapClickListener(this));
        repeatModeContainer.setOnClickListener(wrapClickListener(this));
        repeatTimeContainer.setOnClickListener(wrapClickListener(this));
        repeatRow.setOnClickListener(wrapClickListener(this));
        // These two rows get this view's listener directly instead of a wrapped one, so tapping
        // them does not hide the keyboard first.
        ReNoteContainer.setOnClickListener(this);
        noteRow.setOnClickListener(this);
        invitemoreRl.setOnClickListener(wrapClickListener(this));
        inviteContainer.setOnClickListener(wrapClickListener(this));
        deleteRow.setOnClickListener(wrapClickListener(this));
        deleteLocationIcon.setOnClickListener(wrapClickListener(this));
        deleteAlarmIcon.setOnClickListener(wrapClickListener(this));
        deleteRepeatIcon.setOnClickListener(wrapClickListener(this));
        deleteNoteIcon.setOnClickListener(wrapClickListener(this));

        ViewUtils.setTouchDelegate(locationContainer, mapView);

        mTitleInput.addTextChangedListener(new TextWatcher() {
            // The last title text that was handled, so repeated callbacks with the same text do
            // not write the model again.
            private String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null or empty Editable becomes "", so lastText and the model title are never
                // null after the first callback.
                boolean empty = TextUtils.isEmpty(s);
                ViewUtils.setVisibilityRestoringAlpha(clearButton, empty ? View.GONE : View.VISIBLE);
                String text = empty ? "" : s.toString();

                if(text.equals(lastText)) return;

                lastText = text;

                // Edits made before a view model is bound only update lastText and the clear
                // button.
                if(getViewModel() == null) return;

                // Either way the title is written to the event model. Only when the view model is
                // enabled is release() called on the editor view model as well.
                if(getViewModel().isEnabled()) {
                    getViewModel().getEventModel().title = text;
                    getViewModel().getEditEventViewModel().release(); // 更新到 event model
                } else {
                    getViewModel().getEventModel().title = text;
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" runs the watcher, which hides this button and writes an empty title
                // to the model.
                mTitleInput.setText("");
            }
        });

        // An empty handler still makes the mask clickable, so taps on it are used up instead of
        // reaching the time containers underneath.
        mTimeMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，使遮罩下的时间区域不可编辑
            }
        });
    }

    /**
     * Puts the separator image and both containers back to their unpressed look. It runs once at
     * setup and after every release or cancel.
     */
    private void resetDateTimeBackground() {
        dateSeparateLine.setImageDrawable(getResources().getDrawable(R.drawable.icon_date_display_normal));
        mDateContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
        mTimeContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
    }

    /**
     * The three helpers below switch a field between its filled container (layout) and the row the
     * binders show when that field is empty.
     */
    private void showLayoutHideRow(RelativeLayout layout, View row) {
        layout.setVisibility(VISIBLE);
        row.setVisibility(GONE);
    }

    private void hideLayoutShowRow(RelativeLayout layout, View row) {
        layout.setVisibility(GONE);
        row.setVisibility(VISIBLE);
    }

    private void hideLayoutAndRow(RelativeLayout layout, View row) {
        layout.setVisibility(GONE);
        row.setVisibility(GONE);
    }

    /**
     * The view model's note is put into the title only once. The text watcher copies it into the
     * event model, then the note is cleared so that later rebinds keep what the user has typed,
     * and the cursor is moved to the end.
     */
    private void restoreTitle() {
        if(!TextUtils.isEmpty(getViewModel().getNote())) {
            mTitleInput.setText(getViewModel().getNote()); // 会触发标题的 TextWatcher
            getViewModel().setNote(null);
            ViewUtils.moveCursorToEnd(mTitleInput);
        }
    }

    /**
     * Times are in seconds and are multiplied by 1000 wherever a formatter takes milliseconds.
     * All-day values first go through DateTimeUtils.toUtcSeconds. One of three layouts is chosen:
     * all-day, spanning several days, or within one day.
     */
    private void bindDateTime(CalendarEventModel eventModel) {
        long startTime = eventModel.startTime;
        long endTime = eventModel.endTime;
        if(eventModel.isAllDay){
            startTime = DateTimeUtils.toUtcSeconds(startTime);
            endTime = DateTimeUtils.toUtcSeconds(endTime);
        }

        ZXDate startTimeDate = new ZXDate(startTime);
        ZXDate endTimeDate = new ZXDate(endTime);


        // All-day: the start date with its offset from today, the end date in the second slot, and
        // a day count as the hint. The end-time field and its separator are hidden.
        if (eventModel.isAllDay) {
            String startStringDate = formatDateTime(startTime * 1000);
            start_Title.setText(getResources().getString(R.string.start_date));
            end_Title.setText(getResources().getString(R.string.end_date));
            int dateDifferencesDateAheadToday = Utils.daysBetween(new ZXDate(), startTimeDate, false);
            int dateDifferencesAccrossDays = Utils.daysBetween(startTimeDate, endTimeDate, true);

            String hintDateAheadToday = StringUtils.formatDayOffsetOrToday(dateDifferencesDateAheadToday);
            mStartDateText.setText(startStringDate);
            mDateHintText.setText(hintDateAheadToday);

            //计算全天事件的结束的时间s，需要将结束的时间减去一天，否则全天事件的结束时间会比我期望的多出一天
            long modifyEndTime = endTime - UnitUtils.daysToSeconds(1);
            String endStringTime = formatDateTime(modifyEndTime * 1000);
            mStartTimeText.setText(endStringTime);
            // The hint is the day count from Utils.daysBetween with its last argument true, followed by
            // the day unit string.
            mTimeHintText.setText(dateDifferencesAccrossDays + getResources().getString(R.string.day_tian));
            mSeparateLine.setVisibility(View.INVISIBLE);
            mEndTimeText.setVisibility(View.INVISIBLE);
        } else if(Utils.daysBetween(startTimeDate, endTimeDate, false) > 0) {

            start_Title.setText(getResources().getString(R.string.start_date));
            end_Title.setText(getResources().getString(R.string.end_date));

            String startStringDate = formatDateTime(startTime * 1000);
            mStartDateText.setText(startStringDate);
            mDateHintText.setText(formatDate(startTimeDate));

            String endStringTime = formatDateTime(endTime * 1000);
            mStartTimeText.setText(endStringTime);
            mTimeHintText.setText(formatDate(endTimeDate));

            mSeparateLine.setVisibility(View.INVISIBLE);
            mEndTimeText.setVisibility(View.INVISIBLE);
        }else {
            start_Title.setText(getResources().getString(R.string.date));
            end_Title.setText(getResources().getString(R.string.time));
            String startStringDate = formatDateTime(startTime * 1000);
            String dateHint = StringUtils.formatDayOffsetOrToday(Utils.daysBetween(new ZXDate(), startTimeDate, false));

            mSeparateLine.setVisibility(View.VISIBLE);
            mEndTimeText.setVisibility(View.VISIBLE);

            mStartDateText.setText(startStringDate);
            mDateHintText.setText(dateHint);

            // formatDate returns StringUtils.formatTimeOf for the date, so these two fields hold
            // times of day.
            String startStringTime = formatDate(startTimeDate);
            String endStringTime = formatDate(endTimeDate);

            mStartTimeText.setText(startStringTime);
            mEndTimeText.setText(endStringTime);
            String timeHint = Utils.formatDurationText(context, startTimeDate, endTimeDate);
            mTimeHintText.setText(timeHint);
        }
    }

    private static String formatDate(ZXDate date) {
        return StringUtils.formatTimeOf(date);
    }

    @NonNull
    private static String formatDateTime(long timeStamp) {
        // Expects milliseconds and returns the short date in BACKSLASH style, then a space, then
        // the weekday.
        return StringUtils.formatShortDate(timeStamp, StringUtils.FormatStyle.BACKSLASH) + " " + StringUtils.formatWeekday(timeStamp);
    }

    /**
     * When invites are allowed, a logged-out user gets only the login prompt row. A logged-in user
     * gets the organizer plus an invitee strip, which stays hidden when there are no attendees or
     * the only attendee is the user.
     */
    private void bindAttendees(CalendarEventModel eventModel) {
        if (!viewModel.canSendInvite()) {
            ViewUtils.setVisibilityRestoringAlpha(invitePanel, GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(invitePanel, VISIBLE);
            if (!AccountManager.isLoggedIn(context)) {
                organizerRl.setVisibility(View.GONE);
                inviteContainer.setVisibility(View.GONE);
                invitemoreRl.setVisibility(View.VISIBLE);
                inviteText.setText(R.string.edit_event_log_in_to_add_contacts);
            } else {
                inviteText.setText(R.string.invite_contacts);

                ZXImageLoader.displayImageWithOptions(AccountManager.getAvatarUrl(context), organizerIcon, ImageConfig.getAvatarFadeOptions());

                organizerName.setText(AccountManager.getName(context));
                // When there is no attendee list, the user name from getUserName replaces the name
                // set just above.
                if (eventModel.attendees == null) {
                    organizerName.setText(AccountManager.getUserName(context));
                    ZXImageLoader.displayImageWithOptions(AccountManager.getAvatarUrl(context), organizerIcon, ImageConfig.getAvatarFadeOptions());
                    inviteContainer.setVisibility(View.GONE);
                } else if (eventModel.attendees.size() == 0) {
                    inviteContainer.setVisibility(View.GONE);
                } else if (eventModel.attendees.size() == 1 && eventModel.attendees.get(0).attendeeId == AccountManager.getUserId(context)) {
                    inviteContainer.setVisibility(View.GONE);
                } else {
                    // The count is followed by a unit suffix. For example, 8 attendees shows "8人"
                    // and 5 avatars, since showNumber is capped at 5.
                    inviteNumberTv.setText(eventModel.attendees.size() + "人");
                    inviteContainer.setVisibility(VISIBLE);
                    int showNumber = eventModel.attendees.size() > 5 ? 5 : eventModel.attendees.size();
                    // Removes every child except the last one. New avatars go in at index i, ahead
                    // of the child that was kept.
                    attendeesList.removeViews(0, attendeesList.getChildCount() - 1);
                    // Avatars are 36dp square, vertically centred, with 12dp between them.
                    int wh = DisplayUtil.dip2px(context, 36.0f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wh, wh);
                    layoutParams.gravity =  Gravity.CENTER_VERTICAL;
                    layoutParams.leftMargin = DisplayUtil.dip2px(context, 12.0f);
                    for (int i = 0; i < showNumber; i++) {
                        CalendarAttendeeModel attendeeModel = eventModel.attendees.get(i);
                        // An attendee with no avatar URL gets a text header made from the display
                        // name. Otherwise the URL is loaded into an ImageView.
                        if (TextUtils.isEmpty(attendeeModel.avatar)) {
                            TextHeaderView headerView = new TextHeaderView(context);
                            attendeesList.addView(headerView,i,layoutParams);
                            headerView.setName(attendeeModel.displayName);
                        } else {
                            ImageView headerView = new ImageView(context);
                            attendeesList.addView(headerView,i,layoutParams);
                            ZXImageLoader.displayImageWithOptions(attendeeModel.avatar, headerView, ImageConfig.getAvatarFadeOptions());
                        }

                    }
                }

            }
        }
    }


    /**
     * A location name is enough to show the location block. The map preview is added only when
     * neither coordinate equals DEFAULT_COORDINATE. Without a map, the text area gets a fixed 56dp
     * height.
     */
    private void bindLocation(CalendarEventModel eventModel) {
        if (!TextUtils.isEmpty(eventModel.locationName)) {
            showLayoutHideRow(locationContainer, locationRow);
            if (eventModel.latitude != CalendarEventModel.DEFAULT_COORDINATE && eventModel.longitude != CalendarEventModel.DEFAULT_COORDINATE) {
                // Centres the camera on the event and then zooms to level 15. This depends on map
                // being set in onMapCreate.
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(eventModel.latitude, eventModel.longitude)));
                map.moveCamera(CameraUpdateFactory.zoomTo(15));
                locationTextContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mapContainer.setVisibility(VISIBLE);
            } else {
                locationTextContainer.getLayoutParams().height = UnitUtils.dipToPx(56.0);
                mapContainer.setVisibility(GONE);
            }
            // Changing the LayoutParams height in place does not apply it by itself; requestLayout
            // is needed to re-measure.
            locationTextContainer.requestLayout();
            locationText.setText(eventModel.locationName);
        } else {
            hideLayoutShowRow(locationContainer, locationRow);
        }
    }

    /**
     * If the event has reminders but describeEventAlarms returns an empty text, the empty-value
     * row is shown instead, just as when there are no reminders.
     */
    private void bindAlarm(CalendarEventModel mCurrentEventModel) {
        if (!mCurrentEventModel.hasReminders()) {
            hideLayoutShowRow(alarmContainer, alarmRow);
        } else {


            String timeTip = AbsAlarmTime.describeEventAlarms(mCurrentEventModel);

            if (!TextUtils.isEmpty(timeTip)) {
                showLayoutHideRow(alarmContainer, alarmRow);
                alarmText.setText(timeTip);
            } else {
                hideLayoutShowRow(alarmContainer, alarmRow);
            }
        }

    }

    /**
     * Repeat is shown only when both time and repeat are editable, and otherwise both of its views
     * are hidden. An empty rrule shows the empty-value row. Any other rrule is parsed into a mode
     * label and an end text.
     */
    private void bindRepeat(CalendarEventModel mCurrentEventModel) {
        if (getViewModel().isTimeEditable() && getViewModel().getEditEventViewModel().canEditRepeat()) {
            if (TextUtils.isEmpty(mCurrentEventModel.rrule)) {
                hideLayoutShowRow(repeatContainer,repeatRow);
            } else {
                EventRecurrence eventRecurrence = EventRecurrence.parse(mCurrentEventModel.rrule);
                showLayoutHideRow(repeatContainer,repeatRow);
                RepeatMode repeatMode = new RepeatMode(eventRecurrence);
                String modeTimeText;
                // Known repeat types index the repeat_mode_list array. A type at or beyond its
                // length falls back to RepeatMode's own description.
                if (repeatMode.repeatType < getResources().getStringArray(R.array.repeat_mode_list).length) {
                    modeTimeText = getResources().getStringArray(R.array.repeat_mode_list)[repeatMode.repeatType];
                } else {
                    modeTimeText = repeatMode.getDescription();
                }
                // Stays the never-ending text unless the rule has an UNTIL value.
                String stopTimeText = getResources().getString(R.string.never_end);

                if (eventRecurrence.until != null) {
                    Time t = new Time();
                    t.parse(eventRecurrence.until);
                    // android.text.format.Time counts months from 0, so 1 is added to get the
                    // month from 1 to 12 that ZXDate takes here.
                    ZXDate stopDate = new ZXDate(t.year, t.month + 1, t.monthDay, t.hour, t.minute, t.second);
                    //加上偏差时间
                    stopDate = new ZXDate(DateTimeUtils.addDefaultOffsetSeconds(stopDate.getTimeInSeconds()));
                    // Built as year, month and day, each followed by its unit string, then the
                    // repeat-until suffix.
                    stopTimeText = stopDate.getYear() + getResources().getString(R.string.year) +
                            stopDate.getMonth() + getResources().getString(R.string.month) +
                            stopDate.getDay() + getResources().getString(R.string.day) +
                            getResources().getString(R.string.detailed_add_event_repeat_to_display);
                }

                repeatModeText.setText(modeTimeText);
                repeatTimeText.setText(stopTimeText);
            }
        } else {
            hideLayoutAndRow(repeatContainer,repeatRow);
        }

    }

    /**
     * A note that cannot be edited hides both its container and its row. An editable note with
     * empty text shows the empty-value row.
     */
    private void bindNote(CalendarEventModel eventModel) {
        if (!getViewModel().isNoteEditable()) {
            hideLayoutAndRow(ReNoteContainer,noteRow);
            return;
        }

        if (TextUtils.isEmpty(eventModel.description)) {
            hideLayoutShowRow(ReNoteContainer,noteRow);
        } else {
            showLayoutHideRow(ReNoteContainer,noteRow);
            noteText.setText(eventModel.description);
        }
    }

    /**
     * The view model's position is used directly as this view's visibility. Binding stops at that
     * point unless the position is VISIBLE. The title is restored before the other fields are
     * bound.
     */
    @Override
    public void bindViewModel(DetailedEditViewModel detailedEditViewModel) {
        this.viewModel = detailedEditViewModel;
        ViewUtils.setVisibilityRestoringAlpha(this, viewModel.getPosition());
        if(viewModel.getPosition() != View.VISIBLE) return;

        CalendarEventModel eventModel = detailedEditViewModel.getEventModel();

        restoreTitle();

        bindDateTime(eventModel);

        // The mask covers the date and time whenever the time is not editable, and it blocks their
        // touch and click handling.
        setTimeMaskVisible(!detailedEditViewModel.isTimeEditable());
        bindAttendees(eventModel);

        bindCalendarChooser(detailedEditViewModel.shouldShowDelete(), detailedEditViewModel.getEventModel());
        bindLocation(eventModel);
        bindAlarm(eventModel);
        bindRepeat(eventModel);
        bindNote(eventModel);

        setDeleteButtonText(detailedEditViewModel.getDeleteBtnStyle());
    }

    /**
     * shouldShowDelete from the view model decides whether the calendar row shows at all. Its
     * calendar is looked up from the event's calendar id through
     * CalendarHolder.findChannelOrDefault, and tapping it opens the calendar chooser in the editor
     * view model.
     */
    private void bindCalendarChooser(boolean isShow, CalendarEventModel eventModel) {
        if (!isShow) {
            ViewUtils.setVisibilityRestoringAlpha(channelContainer, GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(channelContainer, VISIBLE);

            View.OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getViewModel().getEditEventViewModel().showCalendarChooser();
                }
            };
            ChooseCalendarItemViewModel chooseCalendarItemViewModel = ChooseCalendarItemViewModel.fromChannel(
                    CalendarHolder.findChannelOrDefault(eventModel.getCalendarId()),
                    ChooseCalendarItemViewModel.RightIconStyle.MORE, clickListener);
            chooseCalendarItemViewModel.setHeight(0);
            calendarItem.bindViewModel(chooseCalendarItemViewModel);

        }
    }

    /**
     * The QUIT style gets one label and every other style gets the other. setTextIfChanged leaves
     * the view alone when the text is already the same.
     */
    private void setDeleteButtonText(DetailedEditViewModel.DeleteBtnStyle style) {

        String text;

        switch (style){
            case QUIT:
                text = "退出";
                break;
            default:
                text = "删除";
                break;
        }

        ViewUtils.setTextIfChanged(deleteText, text);
    }

    private void setTimeMaskVisible(boolean visible) {
        ViewUtils.setVisibilityRestoringAlpha(mTimeMask, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebinds everything from the current view model. It does nothing until bindViewModel has been
     * called once.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    /**
     * Every wrapped and direct click listener lands here. Clicks that come before binding are
     * dropped.
     */
    @Override
    public void onClick(View v) {
        if (viewModel != null) {
            viewModel.handleClick(v);
        }
    }

    public DetailedEditViewModel getViewModel() {
        return viewModel;
    }

    private DetailedEditViewModel viewModel;

    /**
     * Passes each height change to KeyboardUtils, which decides whether the keyboard has appeared
     * or gone and calls keyboardListener.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        KeyboardUtils.notifyKeyboardStatus(h, oldh, keyboardListener);
    }

    /**
     * Hides the title cursor when the keyboard appears. Nothing is done when it hides.
     */
    private KeyboardUtils.OnKeyboardStatusChangedListener keyboardListener = new KeyboardUtils.OnKeyboardStatusChangedListener() {
        @Override
        public void onKeyboardShown() {
            mTitleInput.hideCursor();
        }

        @Override
        public void onKeyboardHidden() {
        }
    };

    /**
     * Hides the keyboard before calling the given listener, and still hides it when that listener
     * is null.
     */
    private OnClickListener wrapClickListener(final OnClickListener listener) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mTitleInput);
                if(listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }
}
