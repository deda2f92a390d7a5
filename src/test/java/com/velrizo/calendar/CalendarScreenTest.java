package com.velrizo.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.velrizo.R;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.CalendarViewMode;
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
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** B2-B12, B14-B17: the calendar tab of MainActivity, and the day-page rules its views rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {
    private MainActivity main;
    private CalendarFragment fragment;

    @Before
    public void openMain() throws Exception {
        TestServer.start();
        Intent next = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
        // signed out, with no records left from earlier tests in this JVM
        AccountManager.logout(RuntimeEnvironment.getApplication(), null);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Field field = MainActivity.class.getDeclaredField("calendarFragment");
        field.setAccessible(true);
        fragment = (CalendarFragment) field.get(main);
        settle();
    }

    /** Lets the instance queries on DBThreadPool finish and their results reach the main thread. */
    static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            WelcomeActivityTest.waitForDbThreadPool();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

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
        fragment.onChoose(CalendarViewMode.MonthView);
        fragment.onFragmentShow();
        settle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.view_calendar_month).getVisibility());
        List<CalendarInstance> today = fragment.getViewModel().getInstancesOn(new ZXDate());
        assertEquals(1, today.size());
        assertEquals("Lunch with Ana", today.get(0).title);

        // B8: tapping the event opens its detail page
        fragment.getViewModel().addInstance(today.get(0));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());

        // tapping today's cell drops down its events; B11: "+" there adds on that day
        CalendarMonthRowView row = todayRow(main.findViewById(R.id.view_calendar_month));
        float x = (row.getStartZXDateOfTheRow().daysSince(new ZXDate()) + 0.5f) * row.getWidth() / 7;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        settle();
        View dropdown = main.findViewById(R.id.view_calendar_month_dropdown);
        assertTrue(Fixture.showsText(dropdown, "Lunch with Ana"));
        View add = dropdown.findViewById(R.id.calendar_month_drop_down_menu_quick_add_event);
        assertTrue(add.isShown());
        add.performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(new ZXDate(started.getLongExtra("add_time", 0)).isSameDay(new ZXDate()));
    }

    @Test
    public void viewModeSwitchShowsWeekView() {
        fragment.onChoose(CalendarViewMode.WeekView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_calendar_week).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_calendar_month).getVisibility());
        assertEquals(CalendarViewMode.WeekView, fragment.getViewModel().getViewMode());
    }

    @Test
    public void titleClickJumpsBackToToday() throws Exception {
        // not offered in the list view
        fragment.onChoose(CalendarViewMode.MonthView);
        CalendarFragmentViewModel vm = fragment.getViewModel();
        vm.setDate(new ZXDate().addMonths(3));
        assertTrue(!vm.getLastDate().isSameDay(new ZXDate()));
        vm.onTitleClick();
        settle();
        assertTrue(vm.getLastDate().isSameDay(new ZXDate()));
    }

    @Test
    public void searchFindsEventByTitle() {
        saveEventToday("Piano lesson");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("Piano");
        ListView list = (ListView) root.getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Piano lesson", list.getAdapter().getItem(0));
    }

    @Test
    public void weekDayAndListViewsShowTodaysEvent() throws Exception {
        saveEventToday("Yoga class");
        fragment.onFragmentShow();
        settle();
        int[] views = {R.id.view_calendar_week, R.id.view_calendar_day, R.id.view_calendar_list};
        CalendarViewMode[] modes = {CalendarViewMode.WeekView, CalendarViewMode.DayView, CalendarViewMode.ListView};
        for (int i = 0; i < modes.length; i++) {
            fragment.onChoose(modes[i]);
            settle();
            assertTrue(modes[i].name(), Fixture.showsText(main.findViewById(views[i]), "Yoga class"));
        }
    }

    @Test
    public void addSettingsAndSearchButtonsOpenTheirScreens() {
        main.findViewById(R.id.iv_bottom_btn_add_event_on_tabs).performClick();
        assertEquals(EditEventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        fragment.getViewModel().getTopBar().getLeftItem().getClickListener().onClick(null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        fragment.getViewModel().getTopBar().getRightItem().getClickListener().onClick(null);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static CalendarMonthRowView todayRow(View v) {
        if (v instanceof CalendarMonthRowView && v.isShown()) {
            int d = ((CalendarMonthRowView) v).getStartZXDateOfTheRow().daysSince(new ZXDate());
            if (d >= 0 && d < 7) return (CalendarMonthRowView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarMonthRowView row = todayRow(((ViewGroup) v).getChildAt(i));
                if (row != null) return row;
            }
        }
        return null;
    }

    private static CalendarDayBodyPageView todayPage(View v) throws Exception {
        if (v instanceof CalendarDayBodyPageView && v.isShown()) {
            Field date = CalendarDayBodyPageView.class.getDeclaredField("date");
            date.setAccessible(true);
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
        fragment.onChoose(CalendarViewMode.DayView);
        settle();
        CalendarDayBodyPageView page = todayPage(main.findViewById(R.id.view_calendar_day));
        Method timeToY = CalendarDayBodyPageView.class.getDeclaredMethod("timeToY", long.class);
        timeToY.setAccessible(true);
        ZXDate tenTwenty = new ZXDate();
        tenTwenty.clearTime();
        long ten = tenTwenty.getTimeInSeconds() + 10 * 3600;
        int y = (Integer) timeToY.invoke(page, ten + 20 * 60);
        View slots = page.findViewById(R.id.calendar_day_body_chip_container);
        long now = SystemClock.uptimeMillis();
        slots.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, y, 0));
        slots.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, y, 0));
        settle();

        Fixture.click(main.getWindow().getDecorView(), "再次点击添加日程(1小时)");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), started.getComponent().getClassName());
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
        CalendarManager.getInstance().saveEvent(weekly, CalendarManager.getInstance().getEventByKey(weekly.uid, weekly.originalTime), null, CalendarManager.OperationSpan.AllEvents, null);
        // the day view is on screen when the events load
        fragment.onChoose(CalendarViewMode.DayView);
        fragment.onFragmentShow();
        settle();

        CalendarDayBodyPageView page = todayPage(main.findViewById(R.id.view_calendar_day));
        View allDayRow = page.findViewById(R.id.calendar_day_body_all_day_container);
        View chips = page.findViewById(R.id.calendar_day_body_chip_container);
        assertTrue(Fixture.showsText(allDayRow, "Holiday"));
        assertTrue(!Fixture.showsText(allDayRow, "Night shift") && Fixture.showsText(chips, "Night shift"));
        // the part after midnight is on the next day, from its start
        CalendarFragmentViewModel vm = fragment.getViewModel();
        assertEquals("Night shift", vm.getInstancesOn(today.addDays(1)).get(0).title);
        boolean choirNextWeek = false;
        for (CalendarInstance i : vm.getInstancesOn(today.addDays(7))) choirNextWeek |= "Choir".equals(i.title);
        assertTrue(choirNextWeek);
    }

    @Test
    public void firstFocusShowsTutorialThenCopiedEventTextOffersABanner() throws Exception {
        SharedPreferencesManager.getDefaultPreferences().putBoolean("calendar_view_switch_gduided", false);
        SharedPreferencesManager.getDefaultPreferences().putString("last_clipboard_text", "");
        main.onWindowFocusChanged(true);
        settle();
        assertTrue(main.calendarViewModeTutorialDialog.isShowing());
        SharedPreferencesManager.getDefaultPreferences().putBoolean("calendar_view_switch_gduided", true);
        SharedPreferencesManager.getDefaultPreferences().putBoolean("main_voice_btn_gduided", true);
        main.calendarViewModeTutorialDialog.dismiss();
        settle();

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "明天下午三点开会"));
        View banner = main.findViewById(R.id.ll_container_clipboard_event_detected);
        main.onWindowFocusChanged(true);
        main.onWindowFocusChanged(true);
        TestServer.await(() -> {
            try {
                settle();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return banner.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("recognize_and_nlp_result").contains("明天下午三点开会"));
    }

    @Test
    public void draggingAChipDownMovesTheEventLater() throws Exception {
        // the drag re-posts itself every frame: frames come as the clock advances, not at once
        ShadowChoreographer.setPaused(true);
        CalendarEventModel saved = saveEventToday("Dentist");
        fragment.onChoose(CalendarViewMode.DayView);
        fragment.onFragmentShow();
        settle();
        CalendarDayBodyPageView page = todayPage(main.findViewById(R.id.view_calendar_day));
        Method timeToY = CalendarDayBodyPageView.class.getDeclaredMethod("timeToY", long.class);
        timeToY.setAccessible(true);
        int top = (Integer) timeToY.invoke(page, saved.startTime);
        int hour = (Integer) timeToY.invoke(page, saved.startTime + 3600) - top;
        // the user scrolls the chip into view, then presses it long
        page.getMainAreaScrollView().scrollTo(0, top - hour);
        settle();
        View chip = page.getConcreteItemDirectContainer().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        chip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));

        // the system then delivers the drag to the canvas, in canvas coordinates, with the chip as local state
        View canvas = main.findViewById(R.id.fl_dragging_canvas);
        int[] at = new int[2];
        int[] canvasAt = new int[2];
        chip.getLocationInWindow(at);
        canvas.getLocationInWindow(canvasAt);
        float x = at[0] - canvasAt[0] + 10;
        float y = at[1] - canvasAt[1] + 10;
        // an hour and a little down; the times snap to 5 minutes
        float[] ys = {y, y + hour / 2f, y + hour + 1};
        canvas.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setX(x).setY(y).setLocalState(chip).build());
        for (float to : ys) {
            canvas.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(x).setY(to).setLocalState(chip).build());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        canvas.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setX(x).setY(ys[2]).setLocalState(chip).setResult(true).build());
        settle();

        CalendarEventModel moved = CalendarManager.getInstance().getEventByKey(saved.uid, saved.originalTime);
        assertEquals(saved.startTime + 3600, moved.startTime);
        assertEquals(saved.endTime + 3600, moved.endTime);
        // the day page is drawn again with the chip an hour lower
        page = todayPage(main.findViewById(R.id.view_calendar_day));
        assertEquals(top + hour, page.getConcreteItemDirectContainer().getChildAt(0).getTop());
    }
}
