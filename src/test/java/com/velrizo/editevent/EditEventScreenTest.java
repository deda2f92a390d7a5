package com.velrizo.editevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.db.Cursor;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.server.TestServer;
import com.velrizo.utils.ZXDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** C1, C2, C7, C10: EditEventActivity as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditEventScreenTest {
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        TestServer.start();
        Intent next = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private EditEventActivity startAdd(long startSeconds) {
        EditEventActivity.startAddEvent(main, startSeconds, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EditEventViewModel vm(EditEventActivity activity) throws Exception {
        Field field = EditEventActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        return (EditEventViewModel) field.get(activity);
    }

    private static int countTitled(String title, long from, long to) {
        int n = 0;
        Cursor cursor = CalendarManager.getInstance().queryCursor(from, to);
        while (cursor.moveToNext()) {
            if (title.equals(cursor.getString(18))) n++;
        }
        cursor.close();
        return n;
    }

    @Test
    public void quickEditSavesTitledEventAtChosenTime() throws Exception {
        ZXDate start = new ZXDate();
        start.clearTime();
        start = start.addDays(1);
        start.setHour(15);
        EditEventActivity activity = startAdd(start.getTimeInSeconds());
        EditEventViewModel vm = vm(activity);
        assertFalse(vm.isEditModeActive());

        CalendarEventModel editing = vm.getEditModel().getCalendarEvent();
        editing.title = "Dentist";
        vm.saveEvent();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("DBG title=" + editing.title + " fin=" + activity.isFinishing() + " start=" + editing.startTime + " want=" + start.getTimeInSeconds() + " vmTitle=" + vm.getEditModel().getCalendarEvent().title);
        Cursor c = CalendarManager.getInstance().queryCursor(0, Long.MAX_VALUE / 4);
        while (c.moveToNext()) { StringBuilder b = new StringBuilder("DBG row"); for (int i = 0; i < 25; i++) { try { b.append(" ").append(i).append("=").append(c.getString(i)); } catch (Exception e) { } } System.out.println(b); }
        long day = start.getTimeInSeconds() - 15 * 3600;
        assertEquals(1, countTitled("Dentist", day, day + 86400));
    }

    @Test
    public void emptyTitleIsNotSaved() throws Exception {
        ZXDate start = new ZXDate().addDays(2);
        EditEventActivity activity = startAdd(start.getTimeInSeconds());
        EditEventViewModel vm = vm(activity);
        vm.getEditModel().getCalendarEvent().title = "  ";
        vm.saveEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullFormRepeatRuleIsBuiltAndCleared() throws Exception {
        EditEventActivity activity = startAdd(new ZXDate().getTimeInSeconds());
        EditEventViewModel vm = vm(activity);
        vm.enterDetailedEdit();
        assertTrue(vm.isEditModeActive());

        RepeatMode weekly = new RepeatMode();
        weekly.setRepeatType(RepeatMode.REPEAT_WEEKLY);
        vm.applyRepeatMode(weekly);
        assertTrue(vm.getEditModel().getCalendarEvent().rrule.contains("FREQ=WEEKLY"));

        vm.applyRepeatMode(new RepeatMode());
        assertEquals(null, vm.getEditModel().getCalendarEvent().rrule);
    }
}
