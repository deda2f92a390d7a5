package com.velrizo.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.calendar.utils.DBThreadPool;
import com.velrizo.calendar.vm.CalendarFragmentViewModel;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.main.MainActivity;
import com.velrizo.main.SearchActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.server.TestServer;
import com.velrizo.utils.ZXDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** B2, B6, B7, B8: the calendar tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {
    private MainActivity main;
    private CalendarFragment fragment;

    @Before
    public void openMain() throws Exception {
        TestServer.start();
        Intent next = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Field field = MainActivity.class.getDeclaredField("calendarFragment");
        field.setAccessible(true);
        fragment = (CalendarFragment) field.get(main);
        settle();
    }

    /** Lets the instance queries on DBThreadPool finish and their results reach the main thread. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            DBThreadPool.getInstance().submit(new Runnable() {
                public void run() { }
            }).get();
            shadowOf(Looper.getMainLooper()).idle();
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
}
