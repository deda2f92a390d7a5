package com.velrizo.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.velrizo.ZXApplication;
import com.velrizo.calendar.LocalCalendarAlarmManager;
import com.velrizo.calendar.broadcast.EventAlarmBroadcastReceiver;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.models.CalendarEventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs L1 (local reminder alarm) and L4 (a notification tap goes through WelcomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class EventReminderTest {

    @Test
    public void reminderAlarmPostsNotificationAndTapOpensEventDetail() throws Exception {
        Fixture f = Fixture.invitation("Design review");
        CalendarEventModel event = f.local();
        ZXApplication app = ZXApplication.getInstance();
        long alarmTime = event.startTime - 15 * 60;

        // L1: the core hands the reminder to the start's alarm object, which sets an exact alarm.
        new LocalCalendarAlarmManager(app).schedule(event.id, event.title, 0, event.startTime, event.endTime, alarmTime, 15);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.triggerAtTime == alarmTime * 1000) {
                alarm = a;
            }
        }
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new EventAlarmBroadcastReceiver().onReceive(app, fired);
        // Before the app is initialised the receiver initialises it on the database pool first.
        WelcomeActivityTest.waitForDbThreadPool();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Design review", notification.extras.getString(Notification.EXTRA_TITLE));

        // L4: the tap opens WelcomeActivity, which hands the extras to MainActivity; that clears the
        // notification and opens the event.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        Intent toMain = WelcomeActivityTest.finishSplash(Robolectric.buildActivity(WelcomeActivity.class, tap).setup());
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(0, notifications.size());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(Fixture.showsText(Fixture.open(detail).getWindow().getDecorView(), "Design review"));
    }
}
