/*
 * Robolectric tests that start the launcher activity against the test server, drive the main
 * looper and the database pool until the splash hands over to the main screen, then check the
 * database flags, the bottom tabs, the calendar view and the repeated location requests. launch
 * registers the calendar provider and sets up the welcome activity; finishSplash must run after it
 * and returns the intent used to build MainActivity. launch, finishSplash and waitForDbThreadPool
 * are public static so other test classes can reach the main screen the same way.
 */
package com.velrizo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;

import com.android.providers.calendar.CalendarProvider;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.calendar.utils.DBThreadPool;
import com.velrizo.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;

/** The launcher shows the splash, sets up the database and opens the calendar tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WelcomeActivityTest {

    @Test
    public void launchShowsSplashInitialisesDatabaseAndOpensCalendarTab() throws Exception {
        TestServer.start();
        ActivityController<WelcomeActivity> welcome = launch();
        View content = welcome.get().findViewById(android.R.id.content);
        // Checked before finishSplash, while the splash's content root still holds its image as
        // first child.
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof ImageView);

        Intent next = finishSplash(welcome);
        ZXApplication app = ZXApplication.getInstance();
        assertTrue(app.isDBCopySuccess());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs what MainActivity posted during setup, so the initialised flag and tab visibility
        // are read after that work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isInitialized());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_bottom_tab_calendar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_bottom_tab_message).getVisibility());
        View calendar = main.findViewById(R.id.view_calendar);
        assertNotNull(calendar);
        assertTrue(calendar.isShown());
    }

    /** The main screen asks for the place every five minutes while it lives, and no more once it is closed. */
    @Test
    public void locationIsAskedForOnlyWhileTheMainScreenLives() throws Exception {
        TestServer.start();
        Intent next = finishSplash(launch());
        shadowOf(ZXApplication.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.shadows.ShadowLocationManager location = shadowOf((android.location.LocationManager)
                ZXApplication.getInstance().getSystemService(android.content.Context.LOCATION_SERVICE));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Listeners registered so far; after five minutes of looper time the count must have
        // grown, showing a request made again on a timer.
        int asked = location.getLocationUpdateListeners().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(location.getLocationUpdateListeners().size() > asked);
        main.pause().stop().destroy();
        // After destroy, fifteen minutes of looper time (three five-minute periods) must add no
        // listener.
        asked = location.getLocationUpdateListeners().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(asked, location.getLocationUpdateListeners().size());
    }

    /** Starts the launcher activity as the home screen does, on a device with its calendar provider. */
    public static ActivityController<WelcomeActivity> launch() {
        // Registered before setup so work against CalendarContract.AUTHORITY during the activity's
        // creation finds a provider.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /**
     * Lets the database task finish, runs its result on the main thread, waits out the splash and
     * returns the intent the splash started.
     */
    public static Intent finishSplash(ActivityController<WelcomeActivity> welcome) throws Exception {
        // Order matters: draining the pool first lets its result reach the main queue, idle then
        // runs that result, and only then does the three-second advance let the splash's delayed
        // start fire.
        waitForDbThreadPool();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(ZXApplication.getInstance()).getNextStartedActivity();
    }

    /** All earlier tasks are done once one task runs on every pool thread at the same time. */
    public static void waitForDbThreadPool() throws Exception {
        // Five tasks each block on the barrier until all five run at once, which needs five free
        // pool threads, each past what it held; this proves the pool drained only if it has
        // exactly five threads, and with fewer, invokeAll would wait forever.
        final int threads = 5;
        final CyclicBarrier barrier = new CyclicBarrier(threads);
        List<Callable<Object>> tasks = new ArrayList<>();
        for (int i = 0; i < threads; i++) {
            tasks.add(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    barrier.await();
                    return null;
                }
            });
        }
        // invokeAll returns only after every task has completed, that is after the barrier has
        // released all five.
        DBThreadPool.getInstance().invokeAll(tasks);
    }
}
