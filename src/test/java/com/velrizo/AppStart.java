package com.velrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velrizo.R;
import com.velrizo.detail.Fixture;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command ({@code mvn -B test -Dtest=AppStart}): starts the server stand-in, launches the
 * launcher activity, follows it to MainActivity and writes a screenshot of each screen to
 * target/screens/: the first run's tutorial, the view-mode choices and each calendar view, chosen by touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void startApp() throws Exception {
        TestServer.start();
        ActivityController<WelcomeActivity> welcome = WelcomeActivityTest.launch();
        screenshot(welcome.get(), "1-welcome.png");

        Intent next = WelcomeActivityTest.finishSplash(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screenshot(main, "2-main.png");

        // on the first run the window's focus brings the tutorial of the view modes; its button opens them
        controller.windowFocusChanged(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3-tutorial-view-modes.png");
        Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.guide_switch_view_button));
        screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "4-view-modes.png");
        // each view, chosen by touch: its name in the choices that the calendar tab opens
        int[] names = {R.string.calendar_view_mode_month, R.string.calendar_view_mode_week, R.string.calendar_view_mode_day,
                R.string.calendar_view_mode_list};
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                Fixture.tap(main.findViewById(R.id.rl_main_bottom_tab_calendar));
            }
            Fixture.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(names[i]));
            screenshot(main, (5 + i) + "-" + main.getResources().getResourceEntryName(names[i]) + ".png");
        }
    }

    /** Writes the activity's window to target/screens/name (the test class needs GraphicsMode NATIVE). */
    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Writes a window's root view (an activity's or a dialog's decor view) to target/screens/name. */
    public static void screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("basedir", "."), "target/screens");
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("AppStart: wrote " + out.getAbsolutePath());
    }
}
