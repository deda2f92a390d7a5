/*
 * Opens EditEventActivity under Robolectric, edits it by touch and typed text, saves with the top
 * bar's right icon, and reads the result back from CalendarManager or TestServer. Each test runs
 * as a freshly registered, logged-in user. The editor opens either as MainActivity's add does
 * (startAdd) or as the detail page does (startEdit, through a host fragment's startEditForResult).
 * Edit tests first store their event locally with saveEvent or CalendarManager. Pickers that the
 * editor opens for result are built from the captured Intent, and their result is handed back with
 * receiveResult before saving.
 */
package com.velrizo.editevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.velrizo.AppStart;
import com.velrizo.R;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.account.enums.DefaultAllDayAlarmTime;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.Fixture;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.FtsEventModel;
import com.velrizo.server.TestServer;
import com.velrizo.utils.ZXDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** EditEventActivity as MainActivity and the detail page start it, each full-form row edited by touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditEventScreenTest {
    /**
     * MainActivity opened after the splash as the logged-in user; startAdd launches the editor
     * from it.
     */
    private MainActivity main;
    private Fixture fixture;

    /**
     * Starts the server, passes the splash, registers and logs in the user Editor, and only then
     * builds MainActivity so it opens logged in.
     */
    @Before
    public void openMainLoggedIn() throws Exception {
        TestServer.start();
        Intent next = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
        fixture = new Fixture();
        fixture.login(fixture.register("Editor"));
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Lets startAddEvent build the Intent from MainActivity, then opens that Intent as the real
     * editor.
     */
    private EditEventActivity startAdd(long startSeconds) {
        EditEventActivity.startAddEvent(main, startSeconds, null);
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the full form on a saved event as the detail page does (startEditForResult). */
    private static EditEventActivity startEdit(CalendarEventModel event) {
        // startEditForResult takes a Fragment, so an empty fragment is attached to a bare host
        // with commitNow; the editor's Intent is then read from the host's for-result queue.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "detail").commitNow();
        EditEventActivity.startEditForResult(fragment, 1, event, CalendarInstance.fromEventModel(event),
                CalendarManager.OperationSpan.AllEvents.getValue());
        return open(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    private static EditEventActivity open(Intent intent) {
        // After setup, the main looper is idled so work posted during creation has run before the
        // test touches views.
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EditEventViewModel vm(EditEventActivity activity) throws Exception {
        // Reads the editor's private field by its name viewModel, so renaming that field breaks
        // every test that calls vm.
        Field field = EditEventActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        return (EditEventViewModel) field.get(activity);
    }

    /**
     * searchEvents may return events whose title only partly matches, so only exact title matches
     * are kept and each is reloaded as a full event.
     */
    private static List<CalendarEventModel> saved(String title) {
        List<CalendarEventModel> found = new ArrayList<>();
        for (FtsEventModel e : CalendarManager.getInstance().searchEvents(title)) {
            if (title.equals(e.getTitle())) found.add(CalendarManager.getInstance().getEvent(e.getEventId()));
        }
        return found;
    }

    private static CalendarEventModel saveEvent(String title, long start) {
        // A one-hour event at the given start (end = start + 3600 s), saved with no span or
        // extras; the stored model is returned.
        CalendarEventModel event = new CalendarEventModel();
        event.title = title;
        event.startTime = start;
        event.endTime = start + 3600;
        return CalendarManager.getInstance().saveEvent(event, null, null, CalendarManager.OperationSpan.None, null);
    }

    private static void confirm() {
        // Taps 确定 in the most recently shown dialog.
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void quickEditSavesTitledEventAtChosenTimeAndOpensDetail() throws Exception {
        // "明天" counts from the day the editor opens at: now rounded up to the half hour (the next day from 23:30)
        ZXDate start = DateTimeUtils.roundUpToHalfHour(new ZXDate()).addDays(1);
        start.clearTime();
        start.setHour(15);
        // as the main "+" opens it
        EditEventActivity activity = startAdd(new ZXDate().getTimeInSeconds());
        // A newly added event starts in quick edit, not in the full form.
        assertFalse(vm(activity).isEditModeActive());
        ((EditText) activity.findViewById(R.id.edit_event_quick_edit_input)).setText("明天下午3点 Team lunch");
        shadowOf(Looper.getMainLooper()).idle();
        // the top bar's save
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));

        List<CalendarEventModel> stored = saved("Team lunch");
        assertEquals(1, stored.size());
        // The title text after the date words is stored alone, and its start equals the computed
        // 15:00.
        assertEquals(start.getTimeInSeconds(), stored.get(0).startTime);
        // Saving from quick edit finishes the editor and starts DetailActivity.
        assertTrue(activity.isFinishing());
        assertEquals("com.velrizo.detail.activity.DetailActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The soft keyboard opening or closing, as the window shrinks and grows by it (Robolectric has no keyboard that resizes it). */
    public static void keyboard(Activity activity, boolean open) {
        // A 600 px bottom padding on the content view shrinks the usable window as a keyboard
        // would; 500 ms of idling lets layout listeners and delayed work react.
        activity.findViewById(android.R.id.content).setPadding(0, 0, 0, open ? 600 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Quick edit keeps typing while the keyboard is up; its 提醒 closes the keyboard, opens the reminder grid, and the choice is saved. */
    @Test
    public void quickEditReminderChosenFromItsMenuBar() throws Exception {
        EditEventActivity activity = startAdd(new ZXDate().addDays(1).getTimeInSeconds());
        EditText input = activity.findViewById(R.id.edit_event_quick_edit_input);
        input.setText("Dentist");
        keyboard(activity, true);
        // While the keyboard is up, the quick-edit hint is not shown.
        assertFalse(activity.findViewById(R.id.edit_event_quick_edit_hint).isShown());
        Fixture.click(activity.getWindow().getDecorView(), "提醒");
        keyboard(activity, false);
        // the app keeps the keyboard's height for the discussion's panels: this made-up one is not left to other tests
        com.velrizo.base.SharedPreferencesManager.getDefaultPreferences().remove("keyboard_height");
        Fixture.click(activity.getWindow().getDecorView(), "提前1天");
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));
        // 1440 minutes is 24 hours.
        assertTrue(saved("Dentist").get(0).reminders.stream().anyMatch(r -> r.minutes == 1440));
    }

    /** A new event that starts sooner than the default reminder's lead (an hour) is reminded at its start, not at a time already past. */
    @Test
    public void quickEditReminderAlreadyPastMovesToStart() throws Exception {
        // the editor rounds the start up to the next half hour: 11 to 40 minutes from now
        EditEventActivity activity = startAdd(new ZXDate().getTimeInSeconds() + 600);
        ((EditText) activity.findViewById(R.id.edit_event_quick_edit_input)).setText("Call home");
        shadowOf(Looper.getMainLooper()).idle();
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));
        CalendarEventModel stored = saved("Call home").get(0);
        assertEquals(1, stored.reminders.size());
        // With the start under an hour away, the only reminder left is 0 minutes, at the start
        // itself.
        assertEquals(0, stored.reminders.get(0).minutes);
    }

    @Test
    public void emptyTitleIsNotSaved() throws Exception {
        EditEventActivity activity = startAdd(new ZXDate().addDays(2).getTimeInSeconds());
        ((EditText) activity.findViewById(R.id.edit_event_quick_edit_input)).setText("  ");
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The page the full form has opened over itself (location, reminders, repeat, notes, calendars). */
    private static View page(EditEventActivity activity) {
        // Returns the first visible fragment's view; this relies on the page the form opened being
        // the only visible fragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f.getView();
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void fullFormEditsEachRowByTouchAndSaves() throws Exception {
        CalendarEventModel event = new CalendarEventModel();
        event.title = "Standup";
        event.startTime = new ZXDate().addDays(1).getTimeInSeconds();
        event.endTime = event.startTime + 3600;
        // A weekly rule makes the repeat row read 每周, which is the text tapped later to open the
        // repeat page.
        event.rrule = "FREQ=WEEKLY";
        event = CalendarManager.getInstance().saveEvent(event, null, null, CalendarManager.OperationSpan.None, null);
        EditEventActivity activity = startEdit(event);
        View form = activity.getWindow().getDecorView();
        ((EditText) activity.findViewById(R.id.et_detail_edit_input)).setText("Daily standup");
        // time: the date page's 全天, then 确定
        Fixture.tap(activity.findViewById(R.id.ll_detail_edit_date));
        // The picker's Intent is kept because receiveResult needs it to deliver the picker's
        // result to the editor.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Fixture.open(pick);
        AppStart.screenshot(picker, "c-date-picker.png");
        // the month grid spans the page's width
        assertEquals(picker.getWindow().getDecorView().getWidth(), picker.findViewById(R.id.cv_calender_picker).getWidth());
        Fixture.click(picker.getWindow().getDecorView(), "全天");
        Fixture.click(picker.getWindow().getDecorView(), "确定");
        // Hands the picker's result code and Intent back to the editor; without this the all-day
        // change never reaches the form.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // place
        Fixture.click(form, "地点");
        ((EditText) page(activity).findViewById(R.id.et_input)).setText("Cafe");
        Fixture.tap(page(activity).findViewById(R.id.v_icon_right_in_top_bar));
        // reminders (the all-day choices, next to the default one)
        Fixture.click(form, "提醒");
        Fixture.click(page(activity), "当天 9:00");
        Fixture.tap(page(activity).findViewById(R.id.v_icon_right_in_top_bar));
        // repeat: 不重复 empties the row at once, then 每天
        Fixture.click(form, "每周");
        Fixture.click(page(activity), "不重复");
        // Choosing 不重复 hides the repeat text at once, before any save; the row is then opened
        // again through its 重复 label.
        assertFalse(activity.findViewById(R.id.tv_detail_edit_repeat_mode).isShown());
        Fixture.click(form, "重复");
        Fixture.click(page(activity), "每天");
        // notes
        Fixture.click(form, "备注");
        ((EditText) page(activity).findViewById(R.id.et_note)).setText("  bring the slides ");
        Fixture.tap(page(activity).findViewById(R.id.v_icon_right_in_top_bar));
        // calendar: the row's 更多
        Fixture.click(form, "更多");
        AppStart.screenshot(activity, "c-choose-calendar.png");
        // the group heading's text keeps off the left edge
        android.widget.TextView group = (android.widget.TextView) Fixture.find(page(activity), "朝夕日历");
        // The text's left x is the centre minus half the view's width, plus the left padding and
        // the line's own left offset; it must be above 0.
        assertTrue(Fixture.centre(group)[0] - group.getWidth() / 2f + group.getTotalPaddingLeft() + group.getLayout().getLineLeft(0) > 0);
        Fixture.click(page(activity), "学习");
        AppStart.screenshot(activity, "c-form.png");
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));

        // Reloads by uid and originalTime, which identify the same event after edits to its title
        // and time.
        CalendarEventModel stored = CalendarManager.getInstance().getEventByKey(event.uid, event.originalTime);
        assertEquals("Daily standup", stored.title);
        assertTrue(stored.isAllDay);
        assertEquals("Cafe", stored.locationName);
        assertTrue(stored.reminders.stream().anyMatch(r -> r.minutes == DefaultAllDayAlarmTime.ThatDayNine.getMinutes()));
        assertEquals("FREQ=DAILY", stored.rrule);
        assertEquals("bring the slides", stored.description);
        assertEquals("学习", CalendarHolder.findChannelOrDefault(stored.getCalendarId()).getName());
        // An effectively final copy, because event was reassigned and lambdas can only capture
        // final locals.
        CalendarEventModel finalEvent = event;
        // The server copy is polled, since the upload happens after the local save.
        TestServer.await(() -> "Daily standup".equals(fixture.server.events().event(finalEvent.uid, finalEvent.originalTime).optString("title")));
    }

    @Test
    public void fullFormDeletesEvent() throws Exception {
        CalendarEventModel event = saveEvent("Old meeting", new ZXDate().addDays(3).getTimeInSeconds());
        EditEventActivity activity = startEdit(event);
        // 删除 asks for confirmation; the editor then finishes and the local event is gone.
        Fixture.click(activity.getWindow().getDecorView(), "删除");
        confirm();
        TestServer.await(activity::isFinishing);
        assertTrue(saved("Old meeting").isEmpty());
    }

    @Test
    public void guestLeavesSomeoneElsesEvent() throws Exception {
        Fixture invited = Fixture.invitation("Offsite");
        EditEventActivity activity = startEdit(invited.local());
        AppStart.screenshot(activity, "guest-form.png");
        // the date/time block is covered against edits: a tap opens no picker, yet its date shows through (dark text pixels)
        Object started = shadowOf(activity).peekNextStartedActivityForResult();
        Fixture.tap(activity.findViewById(R.id.ll_detail_edit_date));
        assertEquals(started, shadowOf(activity).peekNextStartedActivityForResult());
        // Takes the smallest red channel among the pixels drawn over the date text; a value under
        // 0xC0 shows dark text still visible through the cover.
        int darkest = java.util.Arrays.stream(Fixture.drawnOver(activity.findViewById(R.id.tv_detail_edit_last_dates))).map(android.graphics.Color::red).min().getAsInt();
        assertTrue("date hidden under the cover, darkest " + darkest, darkest < 0xC0);
        Fixture.click(activity.getWindow().getDecorView(), "退出");
        confirm();
        TestServer.await(activity::isFinishing);
        // After 退出 and confirmation, the server reports status 2 for the guest.
        assertEquals(2, invited.serverStatus(invited.guest));
    }

    /** An event over a month's end (last day 9:00 to the 1st 10:00) moved by a tap on the 10th keeps its day and hour: the 10th 9:00 to the 11th 10:00. */
    @Test
    public void dateTapKeepsLengthOfEventOverMonthEnd() throws Exception {
        // Last day of the current month at 9:00: set the 1st, add a month, step back a day; in
        // February this gives the 28th or 29th.
        ZXDate start = new ZXDate();
        start.clearTime();
        start.setDay(1);
        start = start.addMonths(1).addDays(-1);
        start.setHour(9);
        CalendarEventModel event = new CalendarEventModel();
        event.title = "Night shift";
        event.startTime = start.getTimeInSeconds();
        // 25 hours long, ending on the next month's 1st at 10:00.
        event.endTime = start.getTimeInSeconds() + 25 * 3600;
        event = CalendarManager.getInstance().saveEvent(event, null, null, CalendarManager.OperationSpan.None, null);
        EditEventActivity activity = startEdit(event);
        Fixture.tap(activity.findViewById(R.id.ll_detail_edit_date));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Fixture.open(pick);
        // drawn, as a user sees it before tapping (the grid lays its days out as it draws)
        AppStart.screenshot(picker, "date-picker-month-end.png");
        // the 10th of the month the grid shows: 7 columns from Sunday, rows under a header of 0.8/7 of the height
        com.velrizo.editevent.widget.CalendarSelectView grid = picker.findViewById(R.id.cv_calender_picker);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(grid.getCurrentYear(), grid.getCurrentMounth(), 1);
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives the 1st's column; adding 9
        // reaches the 10th. If the 1st is a Wednesday (4), cell 12 is row 1, column 5.
        int cell = day.get(java.util.Calendar.DAY_OF_WEEK) - 1 + 9;
        // The header takes 0.8/7 of the grid's height; the rest is divided by 6.1 to get one row's
        // height.
        float header = grid.getHeight() / 7f * 0.8f, cellHeight = (grid.getHeight() - header) / 6.1f;
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // Centre of the cell, in window coordinates, from the grid's position plus column and row
        // offsets.
        float x = at[0] + (cell % 7 + 0.5f) * grid.getWidth() / 7f, y = at[1] + header + (cell / 7 + 0.5f) * cellHeight;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, dispatched from the root view as a real
        // tap would be.
        grid.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        grid.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Fixture.click(picker.getWindow().getDecorView(), "确定");
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));

        CalendarEventModel stored = CalendarManager.getInstance().getEventByKey(event.uid, event.originalTime);
        // The grid's month is zero-based, as java.util.Calendar uses it above, so 1 is added for
        // ZXDate; the expected start is the 10th at 9:00.
        ZXDate tenth = new ZXDate(grid.getCurrentYear(), grid.getCurrentMounth() + 1, 10, 9, 0, 0);
        assertEquals(tenth.getTimeInSeconds(), stored.startTime);
        // The 25-hour length is kept, so the end falls on the 11th at 10:00.
        assertEquals(tenth.getTimeInSeconds() + 25 * 3600, stored.endTime);
    }
}
