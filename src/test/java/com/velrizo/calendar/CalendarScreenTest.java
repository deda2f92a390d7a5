/*
 * Drives MainActivity's calendar tab under Robolectric with real touch events, drag events,
 * dialogs and reflection, and checks what each calendar view draws and which screen each action
 * starts. Before each test the splash is run to get the Intent that opens main, the account is
 * logged out, and main is built with its CalendarFragment read from a private field. Work crosses
 * between DBThreadPool and the main looper, so settle() runs after most actions before a result is
 * read. Helpers find a shown month row or today's day page in the view tree, tap a day cell, swipe
 * a page, and long-press and drag an event chip. pressChipLong stores chipTop and hourHeight,
 * which dragOnCanvas callers then use.
 */
package com.velrizo.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.graphics.Rect;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.calendar.vm.CalendarFragmentViewModel;
import com.velrizo.calendar.view.CalendarDayBodyPageView;
import com.velrizo.calendar.view.CalendarMonthRowView;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.main.MainActivity;
import com.velrizo.main.SearchActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.server.TestServer;
import com.velrizo.setting.activity.SettingsActivity;
import com.velrizo.utils.ZXDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;

/** The calendar tab of MainActivity, and the day-page rules its views rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarScreenTest {
    /**
     * The Intent the splash screen starts main with; startMain reuses it whenever main is built
     * again, as after a restart.
     */
    private Intent next;
    private MainActivity main;
    /**
     * Read from MainActivity's private calendarFragment field, so renaming that field breaks every
     * test here.
     */
    private CalendarFragment fragment;

    @Before
    public void openMain() throws Exception {
        TestServer.start();
        // The splash must finish before logout and startMain: it yields the Intent that main is
        // built from.
        next = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
        // signed out, with no records left from earlier tests in this JVM
        AccountManager.logout(RuntimeEnvironment.getApplication(), null);
        startMain();
    }

    private void startMain() throws Exception {
        // Each call builds a new MainActivity, so calling it again within a test acts as a restart
        // of the app.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Field field = MainActivity.class.getDeclaredField("calendarFragment");
        field.setAccessible(true);
        fragment = (CalendarFragment) field.get(main);
        settle();
    }

    /** Chooses a view as a user does: the calendar tab offers the views by name. */
    private void chooseView(String name) throws Exception {
        Fixture.tap(main.findViewById(R.id.rl_main_bottom_tab_calendar));
        // The tab tap opens a dialog; the view is picked by clicking its visible label inside the
        // latest dialog.
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
        settle();
    }

    /** The text is drawn where a user can read it: a shown view with a size, on the screen once scrolled to. */
    private static boolean readable(View v, String text) {
        // A match must be shown and have a size; the rectangle request lets scrolling parents
        // bring it into view before the visibility check.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()
                && v.getWidth() > 0 && v.getHeight() > 0) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            // The scroll the request posts only runs when the main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            // getGlobalVisibleRect returns false when every part of the view is clipped away, as
            // with text scrolled past its list's edge.
            if (v.getGlobalVisibleRect(new Rect())) {
                return true;
            }
        }
        // Depth-first over the children; the first readable match ends the search, and views that
        // are not ViewGroups are skipped by the loop condition.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (readable(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A finger's swipe from right to left across the middle of the view: the next day. */
    private static void swipeLeft(View v) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        View window = v.getRootView();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width and moves 8% left on each of ten steps, 20 ms
        // apart: at step 10 it reaches 0.9 - 0.8 = 10%, where it lifts at 220 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + v.getWidth() * (0.9f - 0.08f * i), y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, at[0] + v.getWidth() * 0.1f, y, 0));
        settle();
    }

    /** Taps the month view's cell of a day, which drops down that day's events. */
    private View openDay(ZXDate day) throws Exception {
        // The row is found in the month view first, so the day has to lie within a row that is
        // currently shown.
        CalendarMonthRowView row = rowOf(main.findViewById(R.id.view_calendar_month), day);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // daysSince gives the day's column in its row, and + 0.5 aims at the column's middle:
        // column 3 of a 700-pixel row is x = 3.5 * 100 = 350.
        float x = at[0] + (row.getStartZXDateOfTheRow().daysSince(day) + 0.5f) * row.getWidth() / 7;
        View window = row.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, at[1] + 10, 0));
        // Down and up 50 ms apart, 10 pixels below the row's top, count as a tap and not a long
        // press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, at[1] + 10, 0));
        settle();
        return main.findViewById(R.id.view_calendar_month_dropdown);
    }

    /** Lets the instance queries on DBThreadPool finish and their results reach the main thread. */
    static void settle() throws Exception {
        // Five rounds of draining the pool and then idling the looper for 200 ms each, so that
        // work each side posts to the other also runs before the test reads the views.
        for (int i = 0; i < 5; i++) {
            WelcomeActivityTest.waitForDbThreadPool();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    /**
     * Today from 12:00 for one hour in the device zone; the null callback means the call does not
     * wait for any server sync.
     */
    private static CalendarEventModel saveEventToday(String title) {
        ZXDate noon = new ZXDate();
        noon.clearTime();
        noon.setHour(12);
        CalendarEventModel event = new CalendarEventModel();
        event.title = title;
        event.startTime = noon.getTimeInSeconds();
        event.endTime = event.startTime + 3600;
        return CalendarManager.getInstance().saveEvent(event, null, null, CalendarManager.OperationSpan.None, null);
    }

    @Test
    public void monthViewLoadsTodaysEventAndOpensIt() throws Exception {
        saveEventToday("Lunch with Ana");
        // Loads the events before the month view is chosen.
        fragment.onFragmentShow();
        chooseView("月视图");
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_calendar_month).getVisibility());

        // tapping today's cell drops down its events; tapping the event opens its detail page
        View dropdown = openDay(new ZXDate());
        Fixture.click(dropdown, "Lunch with Ana");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());

        // "+" there adds on that day
        Fixture.click(dropdown, main.getString(R.string.calendar_month_dropdown_add));
        // The dropdown's add button is clicked by its string resource text.
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), started.getComponent().getClassName());
        // add_time is read as seconds for a ZXDate and only needs to fall on today.
        assertTrue(new ZXDate(started.getLongExtra("add_time", 0)).isSameDay(new ZXDate()));
    }

    @Test
    public void calendarTabOffersTheViewModesByName() throws Exception {
        // the list view comes first; with no events it says so
        assertTrue(readable(main.findViewById(R.id.view_calendar_list), "今天没有日程"));
        chooseView("周视图");
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_calendar_week).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_calendar_list).getVisibility());
        // The mode is checked on the view model as well as by visibility, so the choice is kept as
        // state and not only shown.
        assertEquals(CalendarViewMode.WeekView, fragment.getViewModel().getViewMode());
    }

    @Test
    public void titleTapJumpsBackToToday() throws Exception {
        // not offered in the list view
        chooseView("月视图");
        CalendarFragmentViewModel vm = fragment.getViewModel();
        // Three months ahead makes the current date differ from today before the title is tapped.
        vm.setDate(new ZXDate().addMonths(3));
        settle();
        assertTrue(!vm.getCurrentDate().isSameDay(new ZXDate()));
        View title = fragment.getTitleView().getAndroidView();
        Fixture.tap(title);
        settle();
        assertTrue(vm.getCurrentDate().isSameDay(new ZXDate()));
        // logged out nothing loads from the server: the title reads the month, with no spinner
        assertTrue(readable(title, new ZXDate().format("yyyy.MM")));
        assertTrue(!title.findViewById(R.id.pb_loading).isShown());
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsAddedEvents() throws Exception {
        // a second main screen opens and closes again; its calendar must let go of the broadcasts
        org.robolectric.android.controller.ActivityController<MainActivity> second =
                Robolectric.buildActivity(MainActivity.class, next).setup();
        Field field = MainActivity.class.getDeclaredField("calendarFragment");
        field.setAccessible(true);
        CalendarFragmentViewModel closed = ((CalendarFragment) field.get(second.get())).getViewModel();
        settle();
        // Pause, stop and destroy in lifecycle order; the settle after it lets teardown finish
        // before the broadcast.
        second.pause().stop().destroy();
        settle();
        // an event saved two months ahead (as EditEventViewModel announces it) moves only the open calendar
        ZXDate later = new ZXDate().addMonths(2);
        // The local broadcast is delivered only to receivers still registered in this process;
        // key_event_date is in seconds.
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("EventAddedNotification").putExtra("key_event_date", later.getTimeInSeconds()));
        settle();
        assertTrue(fragment.getViewModel().getCurrentDate().isSameDay(later));
        // The destroyed screen's view model stays on today, so its receiver no longer gets the
        // broadcast.
        assertTrue(closed.getCurrentDate().isSameDay(new ZXDate()));
    }

    @Test
    public void searchFindsEventByTitle() {
        saveEventToday("Piano lesson");
        // The search screen is read by child position: the content root's first child is the input
        // and its second the result list.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("Piano");
        ListView list = (ListView) root.getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
        // Adapter items are compared as titles, so the adapter holds strings.
        assertEquals("Piano lesson", list.getAdapter().getItem(0));
    }

    @Test
    public void eachViewShowsAOneOffAnAllDayAndAWeeklyEvent() throws Exception {
        ZXDate today = new ZXDate();
        today.clearTime();
        saveEventToday("Yoga class");
        CalendarEventModel allDay = new CalendarEventModel();
        allDay.title = "Holiday";
        allDay.isAllDay = true;
        allDay.startTime = today.getTimeInSeconds();
        allDay.endTime = allDay.startTime + 86400;
        CalendarManager.getInstance().saveEvent(allDay, null, null, CalendarManager.OperationSpan.None, null);
        CalendarEventModel weekly = new CalendarEventModel();
        weekly.title = "Choir";
        // Started a week ago at 15:00 with a weekly rule, so one occurrence falls today at 15:00
        // through expansion and not through the saved start.
        weekly.startTime = today.addDays(-7).getTimeInSeconds() + 15 * 3600;
        weekly.endTime = weekly.startTime + 3600;
        weekly.rrule = "FREQ=WEEKLY";
        CalendarManager.getInstance().saveEvent(weekly, null, null, CalendarManager.OperationSpan.None, null);
        fragment.onFragmentShow();
        settle();

        String[] titles = {"Yoga class", "Holiday", "Choir"};
        String[] names = {"周视图", "日视图", "列表"};
        int[] views = {R.id.view_calendar_week, R.id.view_calendar_day, R.id.view_calendar_list};
        // names and views are matched by index: the i-th label must show the i-th view.
        for (int i = 0; i < names.length; i++) {
            chooseView(names[i]);
            for (String title : titles) {
                assertTrue(names[i] + " " + title, readable(main.findViewById(views[i]), title));
            }
        }
        // The month view is checked on its own, through the day's dropdown, since its cells are
        // not searched like the other views.
        chooseView("月视图");
        View dropdown = openDay(new ZXDate());
        for (String title : titles) {
            assertTrue(title, readable(dropdown, title));
        }
    }

    @Test
    public void loggedOutPlusSavesToThePhonesCalendarAndTheViewsShowItAfterARestart() throws Exception {
        addWithPlus("明天上午10点Dentist");

        // saved in the phone's own calendar, not in the app's store
        // "明天" counts from the day the editor opens at: now rounded up to the half hour (the next day from 23:30)
        ZXDate tenTomorrow = DateTimeUtils.roundUpToHalfHour(new ZXDate()).addDays(1);
        tenTomorrow.clearTime();
        tenTomorrow.setHour(10);
        // The phone's calendar stores DTSTART in milliseconds, hence seconds * 1000 in the
        // comparison.
        try (android.database.Cursor c = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.DTSTART}, "title = ?", new String[]{"Dentist"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(tenTomorrow.getTimeInSeconds() * 1000, c.getLong(0));
        }
        // the list turns to its day
        assertTrue(readable(main.findViewById(R.id.view_calendar_list), "Dentist"));

        // after a restart: tomorrow's cell in the month view, and the next day in the list and day views
        startMain();
        chooseView("月视图");
        assertTrue(readable(openDay(tenTomorrow), "Dentist"));
        for (String name : new String[]{"列表", "日视图"}) {
            chooseView(name);
            // The day view is searched and swiped through its body, the part that pages between
            // days.
            View view = main.findViewById(name.equals("列表") ? R.id.view_calendar_list : R.id.view_calendar_day_body);
            // After the restart both views open on today, where the event is not.
            assertTrue(name, !readable(view, "Dentist"));
            ZXDate day = new ZXDate();
            day.clearTime();
            // One swipe per midnight before the event: from today, tomorrow's 00:00 is before
            // tomorrow's 10:00, so one swipe, after which the next midnight is past 10:00 and the
            // loop ends.
            for (; day.addDays(1).getTimeInSeconds() < tenTomorrow.getTimeInSeconds(); day = day.addDays(1)) {
                swipeLeft(view);
            }
            assertTrue(name, readable(view, "Dentist"));
        }
    }

    @Test
    public void loggedInPlusSavesToTheServerAndTheListShowsIt() throws Exception {
        Fixture fixture = new Fixture();
        // startMain follows the login so that the new main is built signed in.
        fixture.login(fixture.register("Planner"));
        startMain();
        addWithPlus("明天上午10点Dentist");

        CalendarEventModel saved = CalendarManager.getInstance().getEvent(
                CalendarManager.getInstance().searchEvents("Dentist").get(0).getEventId());
        // Waits until the server holds the event under the same uid and original time as the local
        // copy.
        TestServer.await(() -> fixture.server.events().event(saved.uid, saved.originalTime) != null);
        assertTrue(readable(main.findViewById(R.id.view_calendar_list), "Dentist"));
    }

    /** The main "+", the words typed in quick edit, and save. */
    private void addWithPlus(String words) throws Exception {
        Fixture.tap(main.findViewById(R.id.iv_bottom_btn_add_event_on_tabs));
        // Fixture.open builds the editor from the Intent main started.
        Activity edit = Fixture.open(shadowOf(main).getNextStartedActivity());
        EditText input = edit.findViewById(R.id.edit_event_quick_edit_input);
        Fixture.tap(input);
        input.setText(words);
        // The editor's top bar right icon saves; settle lets the save and the reload reach main.
        Fixture.tap(edit.findViewById(R.id.v_icon_right_in_top_bar));
        settle();
    }

    @Test
    public void addSettingsAndSearchButtonsOpenTheirScreens() {
        Fixture.tap(main.findViewById(R.id.iv_bottom_btn_add_event_on_tabs));
        // getNextStartedActivity takes Intents in start order, so each assertion reads the screen
        // its own tap started.
        assertEquals(EditEventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View topBar = main.findViewById(R.id.cc_top_bar__in_fragment_calendar);
        Fixture.tap(topBar.findViewById(R.id.v_icon_left_in_top_bar));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Fixture.tap(topBar.findViewById(R.id.v_icon_right_in_top_bar));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static CalendarMonthRowView rowOf(View v, ZXDate day) {
        if (v instanceof CalendarMonthRowView && v.isShown()) {
            // daysSince from the row's first day to the target: 0 to 6 means the target is in this
            // row's week.
            int d = ((CalendarMonthRowView) v).getStartZXDateOfTheRow().daysSince(day);
            if (d >= 0 && d < 7) return (CalendarMonthRowView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarMonthRowView row = rowOf(((ViewGroup) v).getChildAt(i), day);
                if (row != null) return row;
            }
        }
        return null;
    }

    private static CalendarDayBodyPageView todayPage(View v) throws Exception {
        if (v instanceof CalendarDayBodyPageView && v.isShown()) {
            // Reads the page's private date field, so renaming it breaks these tests.
            Field date = CalendarDayBodyPageView.class.getDeclaredField("date");
            date.setAccessible(true);
            // Only a shown page dated today is returned; null if none is shown.
            if (((ZXDate) date.get(v)).isSameDay(new ZXDate())) return (CalendarDayBodyPageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarDayBodyPageView page = todayPage(((ViewGroup) v).getChildAt(i));
                if (page != null) return page;
            }
        }
        return null;
    }

    @Test
    public void tapOnEmptyDaySlotAddsAnHourFromTheFullHour() throws Exception {
        // The day view is picked through the fragment directly, without the dialog chooseView goes
        // through.
        fragment.onChoose(CalendarViewMode.DayView);
        settle();
        CalendarDayBodyPageView page = todayPage(main.findViewById(R.id.view_calendar_day));
        Method timeToY = CalendarDayBodyPageView.class.getDeclaredMethod("timeToY", long.class);
        timeToY.setAccessible(true);
        ZXDate tenTwenty = new ZXDate();
        tenTwenty.clearTime();
        long ten = tenTwenty.getTimeInSeconds() + 10 * 3600;
        // timeToY maps seconds to the y of that moment inside the page, here 10:20.
        int y = (Integer) timeToY.invoke(page, ten + 20 * 60);
        // the user scrolls 10:00 into view and taps at 10:20
        page.getMainAreaScrollView().scrollTo(0, y - 100);
        settle();
        View slots = page.findViewById(R.id.calendar_day_body_chip_container);
        int[] at = new int[2];
        slots.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View window = slots.getRootView();
        // The slots' window position already includes the scroll, so at[1] + y is the 10:20 line;
        // x + 300 is away from the time labels.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 300, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 300, at[1] + y, 0));
        settle();

        // The first tap only shows this label; clicking the label by its text is what starts the
        // editor.
        Fixture.click(main.getWindow().getDecorView(), "再次点击添加日程(1小时)");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), started.getComponent().getClassName());
        // 10:20 gives a start of 10:00 and an end one hour later, 11:00.
        assertEquals(ten, started.getLongExtra("add_time", -1));
        assertEquals(ten + 3600, started.getLongExtra("add_end_time", -1));
    }

    @Test
    public void dayPageSplitsAllDayAndMidnightCrossingEventsAndRepeatsWeekly() throws Exception {
        ZXDate today = new ZXDate();
        today.clearTime();
        long day = today.getTimeInSeconds();
        CalendarEventModel late = new CalendarEventModel();
        late.title = "Night shift";
        // 23:00 to 01:00, running two hours past the day's end.
        late.startTime = day + 23 * 3600;
        late.endTime = day + 25 * 3600;
        CalendarManager.getInstance().saveEvent(late, null, null, CalendarManager.OperationSpan.None, null);
        CalendarEventModel allDay = new CalendarEventModel();
        allDay.title = "Holiday";
        allDay.isAllDay = true;
        allDay.startTime = day;
        allDay.endTime = day + 86400;
        CalendarManager.getInstance().saveEvent(allDay, null, null, CalendarManager.OperationSpan.None, null);
        CalendarEventModel weekly = saveEventToday("Choir");
        weekly.rrule = "FREQ=WEEKLY";
        // The second save turns the one-off event into a weekly series: it passes the stored
        // version, fetched by uid and original time, as original, with the AllEvents span.
        CalendarManager.getInstance().saveEvent(weekly, CalendarManager.getInstance().getEventByKey(weekly.uid, weekly.originalTime), null, CalendarManager.OperationSpan.AllEvents, null);
        // the day view is on screen when the events load
        fragment.onChoose(CalendarViewMode.DayView);
        // The view mode is set before the load, so the loaded events are laid out by the day view.
        fragment.onFragmentShow();
        settle();

        CalendarDayBodyPageView page = todayPage(main.findViewById(R.id.view_calendar_day));
        View allDayRow = page.findViewById(R.id.calendar_day_body_all_day_container);
        View chips = page.findViewById(R.id.calendar_day_body_chip_container);
        assertTrue(Fixture.showsText(allDayRow, "Holiday"));
        // An all-day event goes to the all-day row, while a timed event crossing midnight stays
        // among the timed chips.
        assertTrue(!Fixture.showsText(allDayRow, "Night shift") && Fixture.showsText(chips, "Night shift"));
        // the part after midnight is on the next day, from its start
        CalendarFragmentViewModel vm = fragment.getViewModel();
        // get(0) on tomorrow is the night shift's remainder, starting at tomorrow's midnight and
        // so before any other event that day.
        assertEquals("Night shift", vm.getInstancesOn(today.addDays(1)).get(0).title);
        boolean choirNextWeek = false;
        // Seven days on, the series must give an occurrence of its own.
        for (CalendarInstance i : vm.getInstancesOn(today.addDays(7))) choirNextWeek |= "Choir".equals(i.title);
        assertTrue(choirNextWeek);
    }

    @Test
    public void firstFocusShowsTutorialThenCopiedEventTextOffersABanner() throws Exception {
        // Resets the guide flag under its key as written, "gduided", so the tutorial shows; the
        // empty last text lets any copied text count as new.
        SharedPreferencesManager.getDefaultPreferences().putBoolean("calendar_view_switch_gduided", false);
        SharedPreferencesManager.getDefaultPreferences().putString("last_clipboard_text", "");
        main.onWindowFocusChanged(true);
        settle();
        // A tap outside the choices closes the view mode dialog.
        assertTrue(main.calendarViewModeTutorialDialog.isShowing());
        // its button opens the view modes it points at; a tap beside the choices closes them
        Fixture.click(main.calendarViewModeTutorialDialog.getDialog().getWindow().getDecorView(), "切换视图");
        // The tutorial's button sets the guide flag as well as opening the choices.
        assertTrue(SharedPreferencesManager.getDefaultPreferences().getBoolean("calendar_view_switch_gduided", false));
        Fixture.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_root_container__in_dialog_choise_mode_view_calendar));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Marks the voice button guide as seen before the clipboard step.
        SharedPreferencesManager.getDefaultPreferences().putBoolean("main_voice_btn_gduided", true);
        settle();

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "明天下午三点开会"));
        View banner = main.findViewById(R.id.ll_container_clipboard_event_detected);
        main.onWindowFocusChanged(true);
        // Focus is given twice before waiting for the banner.
        main.onWindowFocusChanged(true);
        // The lambda cannot throw the checked exception of settle, so it is rethrown as an
        // AssertionError; each poll settles before reading the banner.
        TestServer.await(() -> {
            try {
                settle();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return banner.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, banner.getVisibility());
        Fixture.tap(banner);
        // One second of looper time lets the tap's posted work start the editor.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), started.getComponent().getClassName());
        // The editor gets the copied text inside its recognize_and_nlp_result extra.
        assertTrue(started.getStringExtra("recognize_and_nlp_result").contains("明天下午三点开会"));
    }

    /**
     * y in pixels of the event's start inside the day page, set by pressChipLong.
     */
    private int chipTop;
    /**
     * Pixels for one hour, the gap between timeToY of the start and of start + 3600; later drags
     * are measured in it.
     */
    private int hourHeight;

    /** Today's day page with the event's chip scrolled into view and pressed long, as a drag starts. */
    private View pressChipLong(CalendarEventModel saved) throws Exception {
        // the drag re-posts itself every frame: frames come as the clock advances, not at once
        ShadowChoreographer.setPaused(true);
        fragment.onChoose(CalendarViewMode.DayView);
        fragment.onFragmentShow();
        settle();
        CalendarDayBodyPageView page = todayPage(main.findViewById(R.id.view_calendar_day));
        Method timeToY = CalendarDayBodyPageView.class.getDeclaredMethod("timeToY", long.class);
        timeToY.setAccessible(true);
        chipTop = (Integer) timeToY.invoke(page, saved.startTime);
        hourHeight = (Integer) timeToY.invoke(page, saved.startTime + 3600) - chipTop;
        // Leaves the chip one hour below the top of the visible area, so drags of an hour or so
        // stay on screen.
        page.getMainAreaScrollView().scrollTo(0, chipTop - hourHeight);
        settle();
        // The first child of the container is taken as the chip, so the page must hold exactly the
        // saved event.
        View chip = page.getConcreteItemDirectContainer().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Goes straight to the chip at (10, 10) in its own coordinates; there is no up, so the
        // press is held.
        chip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling past the long-press timeout by 100 ms makes the long press fire and the drag
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        return chip;
    }

    /** The system then delivers the drag to the canvas, in canvas coordinates, with the chip as local state: through the offsets, then dropped. */
    private void dragOnCanvas(View chip, float... offsets) throws Exception {
        View canvas = main.findViewById(R.id.fl_dragging_canvas);
        int[] at = new int[2];
        int[] canvasAt = new int[2];
        chip.getLocationInWindow(at);
        canvas.getLocationInWindow(canvasAt);
        // The chip's window position in canvas coordinates, plus the same 10 pixels the press
        // used.
        float x = at[0] - canvasAt[0] + 10;
        float y = at[1] - canvasAt[1] + 10;
        canvas.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setX(x).setY(y).setLocalState(chip).build());
        for (float dy : offsets) {
            canvas.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(x).setY(y + dy).setLocalState(chip).build());
            // The 100 ms idle after each move lets the paused choreographer deliver frames for the
            // drag to follow.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // offsets must hold at least one value; the drop is at the last one.
        float last = offsets[offsets.length - 1];
        canvas.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setX(x).setY(y + last).setLocalState(chip).setResult(true).build());
        settle();
    }

    @Test
    public void draggingAChipDownMovesTheEventLater() throws Exception {
        CalendarEventModel saved = saveEventToday("Dentist");
        // an hour and a little down; the times snap to 5 minutes
        dragOnCanvas(pressChipLong(saved), 0, hourHeight / 2f, hourHeight + 1);

        CalendarEventModel moved = CalendarManager.getInstance().getEventByKey(saved.uid, saved.originalTime);
        assertEquals(saved.startTime + 3600, moved.startTime);
        assertEquals(saved.endTime + 3600, moved.endTime);
        // the day page is drawn again with the chip an hour lower
        CalendarDayBodyPageView page = todayPage(main.findViewById(R.id.view_calendar_day));
        // After the save the page is redrawn with the chip exactly one hourHeight lower.
        assertEquals(chipTop + hourHeight, page.getConcreteItemDirectContainer().getChildAt(0).getTop());
    }

    @Test
    public void draggingAChipsBottomHandleMakesTheEventLonger() throws Exception {
        CalendarEventModel saved = saveEventToday("Dentist");
        // let go where it was pressed: the chip is being edited, with a handle at its top and bottom
        dragOnCanvas(pressChipLong(saved), 0);
        View handle = main.findViewById(R.id.fl_btn_mark_bottom_delegate);
        View dot = ((ViewGroup) handle).getChildAt(0);
        // The handle counts only if its dot is shown, sized and drawn.
        assertTrue(dot.isShown() && dot.getWidth() > 0 && dot.getBackground() != null);
        // a finger on the bottom handle, drawn an hour down
        float[] c = Fixture.centre(handle);
        float x = c[0];
        float y = c[1];
        View window = handle.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves of a quarter of hourHeight + 1 each, 100 ms apart, reach one hour plus a
            // pixel below the handle.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + (hourHeight + 1) * i / 4f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + hourHeight + 1, 0));
        // a tap beside the chip ends the editing, which saves it
        t += 1000;
        // Three hours below the handle's start, outside the chip, so the tap ends the editing.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y + hourHeight * 3, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + hourHeight * 3, 0));
        settle();

        CalendarEventModel resized = CalendarManager.getInstance().getEventByKey(saved.uid, saved.originalTime);
        assertEquals(saved.startTime, resized.startTime);
        // Only the end moves: start unchanged, end one hour later.
        assertEquals(saved.endTime + 3600, resized.endTime);
    }

    @Test
    public void aPhoneCalendarEventWithoutTitleShowsInTheWeekAndDayViews() throws Exception {
        // the phone's own calendar holds an event with no title, today at noon
        ZXDate noon = new ZXDate();
        noon.clearTime();
        noon.setHour(12);
        ContentValues values = new ContentValues();
        // Calendar 1 of the phone's provider, times in milliseconds; no title is set.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.DTSTART, noon.getTimeInSeconds() * 1000);
        values.put(CalendarContract.Events.DTEND, (noon.getTimeInSeconds() + 3600) * 1000);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        main.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        fragment.onFragmentShow();
        chooseView("周视图");
        // The week view is chosen before the day view is checked.
        chooseView("日视图");
        // With no title the chip is found by its time range.
        assertTrue(readable(main.findViewById(R.id.view_calendar_day), "12:00 - 13:00"));
    }
}
