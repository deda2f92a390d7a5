/*
 * Follows one reminder from setting to screen. The test picks the 30-minute default in settings
 * and saves a new event three hours ahead. It then finds the alarm whose intent carries the
 * event's title and fires it, checks the notification, and replays the notification's tap through
 * WelcomeActivity and MainActivity to the detail screen. The steps depend on order: the default
 * must be chosen before the event is created for the event to take it. The notification must exist
 * before the tap can be followed.
 */
package com.velrizo.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.velrizo.ZXApplication;
import com.velrizo.detail.Fixture;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.setting.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** The local reminder alarm, with the default reminder chosen in the settings, and a notification tap that goes through WelcomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class EventReminderTest {

    @Test
    public void reminderThirtyMinutesBeforeRingsThenAndTapOpensEventDetail() throws Exception {
        ZXApplication app = ZXApplication.getInstance();
        // The application is initialised by hand before the fixture registers and logs a user in,
        // since later steps read account and alarm state from it.
        app.initialize();
        Fixture f = new Fixture();
        f.login(f.register("Rita"));

        // the settings' reminder list, "提前30分钟" for timed events
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Fixture.click(settings.getWindow().getDecorView(), "提醒设置");
        // Settings opens the reminder list for a result. The list is opened from that same intent
        // and its result is fed back as the system would deliver it.
        Intent options = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity list = Fixture.open(options);
        Fixture.click(list.getWindow().getDecorView(), "提前30分钟");
        shadowOf(settings).receiveResult(options, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // a new event three hours ahead takes that reminder; saving it sets the alarm 30 minutes before it
        long start = (System.currentTimeMillis() / 1000 / 3600 + 3) * 3600;
        // A bare Activity is enough as the parent for starting the editor.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditEventActivity.startAddEvent(host, start, null);
        EditEventActivity editor = (EditEventActivity) Fixture.open(shadowOf(host).getNextStartedActivity());
        EditEventViewModel vm = ReflectionHelpers.getField(editor, "viewModel");
        vm.getEditModel().getCalendarEvent().title = "Design review";
        // Saving is what schedules the alarm. The idle runs the main-looper work that saving
        // posts.
        vm.saveEvent();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Other alarms may be scheduled, so each one's saved intent is checked by title. If
        // several match, the last match is kept.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if ("Design review".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("title"))) {
                alarm = a;
            }
        }
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // startTime is in seconds and triggerAtTime in milliseconds. A start of 36000 s gives
        // (36000 − 1800) × 1000 = 34,200,000 ms.
        assertEquals((vm.getEditModel().getCalendarEvent().startTime - 30 * 60) * 1000, alarm.triggerAtTime);

        // the system fires it: the notification names the event and says it starts in 30 minutes
        alarm.operation.send();
        // The database pool is drained first so anything it posts back is already queued when the
        // main looper idles.
        WelcomeActivityTest.waitForDbThreadPool();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Design review", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("（30分钟后开始）"));

        // the tap opens WelcomeActivity, which hands the extras to MainActivity; that clears the
        // notification and opens the event.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        // The splash is run to its end to get the intent it hands to MainActivity, with the
        // notification's extras carried along.
        Intent toMain = WelcomeActivityTest.finishSplash(Robolectric.buildActivity(WelcomeActivity.class, tap).setup());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Opening MainActivity from the tap removes the notification.
        assertEquals(0, notifications.size());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(Fixture.showsText(Fixture.open(detail).getWindow().getDecorView(), "Design review"));
    }
}
