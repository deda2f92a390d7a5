package com.velrizo.editevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.velrizo.R;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.detail.Fixture;
import com.velrizo.editevent.activity.DateAndTimePickerActivity;
import com.velrizo.editevent.enums.PickerType;
import com.velrizo.editevent.vm.ChooseCalendarItemViewModel;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** C1-C3, C6, C7, C9-C11: EditEventActivity as MainActivity and the detail page start it. */
@RunWith(RobolectricTestRunner.class)
public class EditEventScreenTest {
    private MainActivity main;
    private Fixture fixture;

    @Before
    public void openMainLoggedIn() throws Exception {
        TestServer.start();
        Intent next = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
        fixture = new Fixture();
        fixture.login(fixture.register("Editor"));
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private EditEventActivity startAdd(long startSeconds) {
        EditEventActivity.startAddEvent(main, startSeconds, null);
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the full form on a saved event as the detail page does (startEditForResult). */
    private static EditEventActivity startEdit(CalendarEventModel event) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "detail").commitNow();
        EditEventActivity.startEditForResult(fragment, 1, event, CalendarInstance.fromEventModel(event),
                CalendarManager.OperationSpan.AllEvents.getValue());
        return open(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    private static EditEventActivity open(Intent intent) {
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EditEventViewModel vm(EditEventActivity activity) throws Exception {
        Field field = EditEventActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        return (EditEventViewModel) field.get(activity);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static List<CalendarEventModel> saved(String title) {
        List<CalendarEventModel> found = new ArrayList<>();
        for (FtsEventModel e : CalendarManager.getInstance().searchEvents(title)) {
            if (title.equals(e.getTitle())) found.add(CalendarManager.getInstance().getEvent(e.getEventId()));
        }
        return found;
    }

    private static CalendarEventModel saveEvent(String title, long start) {
        CalendarEventModel event = new CalendarEventModel();
        event.title = title;
        event.startTime = start;
        event.endTime = start + 3600;
        return CalendarManager.getInstance().saveEvent(event, null, null, CalendarManager.OperationSpan.None, null);
    }

    private static void confirm() {
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void quickEditSavesTitledEventAtChosenTimeAndOpensDetail() throws Exception {
        ZXDate start = new ZXDate();
        start.clearTime();
        start = start.addDays(1);
        start.setHour(15);
        // as the main "+" opens it
        EditEventActivity activity = startAdd(new ZXDate().getTimeInSeconds());
        assertFalse(vm(activity).isEditModeActive());
        ((EditText) activity.findViewById(R.id.edit_event_quick_edit_input)).setText("明天下午3点 Team lunch");
        shadowOf(Looper.getMainLooper()).idle();
        // the top bar's save
        Fixture.tap(activity.findViewById(R.id.edit_event_view_top_bar).findViewById(R.id.v_icon_right_in_top_bar));

        List<CalendarEventModel> stored = saved("Team lunch");
        assertEquals(1, stored.size());
        assertEquals(start.getTimeInSeconds(), stored.get(0).startTime);
        assertTrue(activity.isFinishing());
        assertEquals("com.velrizo.detail.activity.DetailActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyTitleIsNotSaved() throws Exception {
        EditEventActivity activity = startAdd(new ZXDate().addDays(2).getTimeInSeconds());
        EditEventViewModel vm = vm(activity);
        vm.getEditModel().getCalendarEvent().title = "  ";
        vm.saveEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fullFormEditsTitleRemindersRepeatAndCalendar() throws Exception {
        CalendarEventModel event = saveEvent("Standup", new ZXDate().addDays(1).getTimeInSeconds());
        EditEventActivity activity = startEdit(event);
        EditEventViewModel vm = vm(activity);
        assertTrue(vm.isEditModeActive());

        ((EditText) activity.findViewById(R.id.et_detail_edit_input)).setText("Daily standup");
        // C6: the reminder page hands back the chosen rows
        vm.showEditReminderFragment();
        shadowOf(Looper.getMainLooper()).idle();
        vm.setReminderIndexes(new ArrayList<>(Arrays.asList(1)));
        // C7: weekly, then a custom rule on Monday and Wednesday
        RepeatMode weekly = new RepeatMode();
        weekly.setRepeatType(RepeatMode.REPEAT_WEEKLY);
        vm.applyRepeatMode(weekly);
        assertEquals(RepeatMode.REPEAT_WEEKLY, vm.getRepeatMode().repeatType);
        RepeatMode days = new RepeatMode();
        days.setRepeatType(RepeatMode.REPEAT_WEEKLY_ON_DAYS);
        days.addWeekDay(1);
        days.addWeekDay(3);
        vm.applyRepeatMode(days);
        // C9: another calendar from the chooser
        vm.showCalendarChooser();
        shadowOf(Looper.getMainLooper()).idle();
        List<ChooseCalendarItemViewModel> items = (List<ChooseCalendarItemViewModel>) field(field(vm, "chooseCalendarVM"), "itemViewModels");
        ChooseCalendarItemViewModel other = null;
        for (ChooseCalendarItemViewModel item : items) {
            if (!item.isCalendarSelected()) { other = item; break; }
        }
        other.getClickListener().onClick(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        int chosenType = vm.getEditModel().getCalendarEvent().eventType;
        assertNotEquals(event.eventType, chosenType);

        vm.saveEvent();
        shadowOf(Looper.getMainLooper()).idle();

        CalendarEventModel stored = CalendarManager.getInstance().getEventByKey(event.uid, event.originalTime);
        assertEquals("Daily standup", stored.title);
        assertEquals(1, stored.reminders.size());
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", stored.rrule);
        assertEquals(chosenType, stored.eventType);
        assertTrue(saved("Standup").isEmpty());

        // the rule can be cleared again
        EditEventViewModel again = vm(startEdit(stored));
        again.applyRepeatMode(new RepeatMode());
        assertNull(again.getEditModel().getCalendarEvent().rrule);
    }

    @Test
    public void fullFormDeletesEvent() throws Exception {
        CalendarEventModel event = saveEvent("Old meeting", new ZXDate().addDays(3).getTimeInSeconds());
        EditEventActivity activity = startEdit(event);
        vm(activity).showDeleteDialog();
        confirm();
        TestServer.await(activity::isFinishing);
        assertTrue(saved("Old meeting").isEmpty());
    }

    @Test
    public void guestLeavesSomeoneElsesEvent() throws Exception {
        Fixture invited = Fixture.invitation("Offsite");
        EditEventActivity activity = startEdit(invited.local());
        vm(activity).showQuitDialog();
        confirm();
        TestServer.await(activity::isFinishing);
        assertEquals(2, invited.serverStatus(invited.guest));
    }

    @Test
    public void pickedDateAndTimeComeBackIntoTheEvent() throws Exception {
        EditEventActivity activity = startAdd(new ZXDate().getTimeInSeconds());
        EditEventViewModel vm = vm(activity);
        vm.openDateTimePicker(PickerType.Both);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DateAndTimePickerActivity.class.getName(), pick.getComponent().getClassName());
        Robolectric.buildActivity(DateAndTimePickerActivity.class, pick).setup();
        shadowOf(Looper.getMainLooper()).idle();

        long start = new ZXDate().addDays(5).getTimeInSeconds() / 60 * 60;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("start", start).putExtra("end", start + 5400).putExtra("is_all_day", false));
        CalendarEventModel editing = vm.getEditModel().getCalendarEvent();
        assertEquals(start, editing.startTime);
        assertEquals(start + 5400, editing.endTime);
    }
}
