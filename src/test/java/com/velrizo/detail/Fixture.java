package com.velrizo.detail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;
import com.velrizo.sync.SyncCallback;
import com.velrizo.sync.SyncManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Accounts, a shared event and screen helpers for the detail, feed and message tests. */
public final class Fixture {
    public final ApiServer server = TestServer.start();
    public JSONObject owner;
    public JSONObject guest;
    public CalendarEventModel event;

    /** Two accounts; the owner saves an event with the guest invited, then the guest is logged in and synced. */
    public static Fixture invitation(String title) throws Exception {
        Fixture f = new Fixture();
        f.owner = f.register("Owner");
        f.guest = f.register("Guest");
        f.login(f.owner);
        SyncManager.install();
        CalendarEventModel e = new CalendarEventModel();
        e.title = title;
        e.startTime = 1900000000L;
        e.endTime = 1900003600L;
        e.locationName = "Cafe";
        e.latitude = 31.23;
        e.longitude = 121.47;
        CalendarAttendeeModel a = new CalendarAttendeeModel();
        a.attendeeId = id(f.guest);
        a.displayName = "Guest";
        e.attendees.add(a);
        final boolean[] saved = {false};
        CalendarEventModel stored = CalendarManager.getInstance().saveEvent(e, null, null,
                CalendarManager.OperationSpan.None, new SyncCallback() {
                    @Override
                    public void onCompleted() {
                        saved[0] = true;
                    }
                });
        TestServer.await(() -> saved[0]);
        f.event = stored;
        f.login(f.guest);
        return f;
    }

    public JSONObject register(String name) {
        String phone = "136" + (10000000 + (long) (Math.random() * 89999999));
        UserRequest.getVerifyCode(phone, new Reply());
        TestServer.await(() -> server.lastCode(phone) != null);
        Reply signUp = new Reply();
        UserRequest.signUp(phone, "pw", name, server.lastCode(phone), signUp);
        return signUp.await();
    }

    public void login(JSONObject user) {
        AccountManager.logout(RuntimeEnvironment.getApplication(), null);
        assertTrue(AccountManager.saveLoginResponse(RuntimeEnvironment.getApplication(), user));
        sync();
        // The shared event reaches the new account's store with its sync; sync again until it has.
        for (int i = 0; event != null && local() == null && i < 5; i++) {
            sync();
        }
    }

    /** The guest accepts the invitation, so both may use the discussion. */
    public void accept() {
        login(guest);
        Reply r = new Reply();
        CalendarManager.getInstance().acceptEvent(local(), r);
        r.await();
    }

    public static long id(JSONObject user) {
        return user.optJSONObject("user").optLong("id");
    }

    public static void sync() {
        final boolean[] done = {false};
        SyncManager.sync(new SyncCallback() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }
        });
        TestServer.await(() -> done[0]);
    }

    /** The event as the current account holds it locally. */
    public CalendarEventModel local() {
        return CalendarManager.getInstance().getEventByKey(event.uid, event.originalTime);
    }

    /** The participant's status on the server (1 accepted, 2 declined, 3 invited, 4 tentative), -1 when absent. */
    public int serverStatus(JSONObject user) {
        JSONObject e = server.events().event(event.uid, event.originalTime);
        JSONArray ps = e == null ? null : e.optJSONArray("participants");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            if (ps.optJSONObject(i).optLong("participant_id") == id(user)) {
                return ps.optJSONObject(i).optInt("status");
            }
        }
        return -1;
    }

    /** Opens the detail screen of the event as DetailActivity.start does. */
    public DetailActivity openDetail() {
        return openDetail(null);
    }

    /** Opens the detail screen in the given mode (MULTIPLE_RIGHT opens on the discussion tab). */
    public DetailActivity openDetail(DetailActivity.ShowMode mode) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarEventModel e = local();
        DetailActivity.start(host, e, com.velrizo.models.CalendarInstance.fromEventModel(e), mode);
        return (DetailActivity) open(Shadows.shadowOf(host).getNextStartedActivity());
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(type, intent).setup().get();
            TestServer.await(() -> true);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean showsText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the shown view whose text is {@code text} (or its nearest clickable parent). */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        tap(v);
    }

    /** The view's centre in its window, where a finger touches it. */
    public static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /**
     * Taps the view as a finger would: a down and an up at its centre, dispatched to its window's root,
     * so the tap reaches whatever the screen has there (nothing when the view is 0 high or covered).
     */
    public static void tap(View v) {
        // Clicks are throttled (OnNoFastClickListener): let time pass as a user would.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(v + " is not shown with a size", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        float[] c = centre(v);
        View window = v.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, c[0], c[1], 0));
        // Some buttons act when their ripple ends (OnRippleEndClickListener).
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        TestServer.await(() -> true);
    }

    /** The pixels of the view's window, drawn, where the view is (the test class needs GraphicsMode NATIVE). */
    public static int[] drawnOver(View v) {
        View root = v.getRootView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int[] pixels = new int[v.getWidth() * v.getHeight()];
        drawn.getPixels(pixels, 0, v.getWidth(), at[0], at[1], v.getWidth(), v.getHeight());
        return pixels;
    }

    /** Clicks the shown text view whose text contains {@code text} (rows such as "邀请你参加|title"). */
    public static void clickContaining(View root, String text) {
        View v = findContaining(root, text);
        assertNotNull("no view shows " + text, v);
        tap(v);
    }

    public static View findContaining(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = findContaining(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

}
