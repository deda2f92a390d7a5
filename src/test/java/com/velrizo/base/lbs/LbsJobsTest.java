/*
 * Drives the app's location features under Robolectric by feeding simulated GPS fixes through the
 * shadow LocationManager and replacing the platform Geocoder with a shadow that answers from three
 * fixed places. Before each test the test server is started, both location permissions are
 * granted, and MainActivity is opened with the intent the splash hands on. fix() pushes a fix and
 * drains the main looper. amap() converts expected GPS coordinates with AMap's converter, so
 * assertions compare values in the frame the app stores. One test checks what a background fix
 * writes to the weather preferences. The other walks the event editor's location picker from
 * nearby places to a searched one.
 */
package com.velrizo.base.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.server.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Location tracked for weather and an event's location picked in the editor, fixes fed to LocationManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LbsJobsTest.PlacesGeocoder.class)
public class LbsJobsTest {

    /** The platform Geocoder answering from a few known places (nearest first around a point, by name). */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * The fixed answers for both lookups. All three places share the same admin area, locality
         * and sub-locality, so any reverse lookup yields the district the weather test expects.
         * Name search keeps this list order, while reverse lookup re-sorts a copy.
         */
        static final List<Address> PLACES = Arrays.asList(
                place("天安门", "北京市东城区东长安街", 39.9087, 116.3975),
                place("故宫博物院", "北京市东城区景山前街4号", 39.9163, 116.3972),
                place("天坛公园", "北京市东城区天坛东里甲1号", 39.8822, 116.4066));

        static Address place(String name, String line, double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName(name);
            a.setAddressLine(0, line);
            a.setAdminArea("北京市");
            a.setLocality("北京市");
            a.setSubLocality("东城区");
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            List<Address> near = new ArrayList<>(PLACES);
            near.sort((a, b) -> Double.compare(Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng),
                    Math.hypot(b.getLatitude() - lat, b.getLongitude() - lng)));
            listener.onGeocode(near.subList(0, Math.min(max, near.size())));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> named = new ArrayList<>();
            for (Address a : PLACES) {
                if (a.getFeatureName().contains(name) && named.size() < max) named.add(a);
            }
            listener.onGeocode(named);
        }
    }

    /**
     * The main screen opened before each test. It supplies the weather preferences and acts as the
     * parent that starts the editor.
     */
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent next = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each fix carries the current time. The idle delivers the location callbacks and anything
     * they post before the caller asserts.
     */
    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The point in AMap's coordinates, as the location SDK reports fixes and places. */
    private static LatLng amap(double lat, double lng) {
        // Uses the same converter the app can use, so the expected value carries exactly the
        // offset AMap applies to GPS input.
        return new CoordinateConverter(RuntimeEnvironment.getApplication())
                .from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
    }

    /**
     * A RecyclerView only creates children during layout, so it is measured and laid out at a
     * fixed 1080×4000 px, tall enough for every row here. Only rows that exist as children after
     * that layout are read.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_location_name)).getText().toString());
        }
        return names;
    }

    /**
     * Depth-first, pre-order search that returns the first RecyclerView found, or null. It handles
     * both cases: the view found by lv_rcmd being the list itself, or a container holding it.
     */
    private static RecyclerView firstRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void backgroundFixIsStoredAndFetchesWeather() {
        fix(39.9087, 116.3975);
        SharedPreferences weather = main.getSharedPreferences("WEATHER_PREFERENCE", Context.MODE_PRIVATE);
        // The weather JSON is written only after the server answers, so the test polls until it
        // appears rather than idling once.
        TestServer.await(() -> weather.getString("weather", null) != null);

        assertEquals("东城区", weather.getString("district", null));
        // The latitude is stored as a float. Near 40 degrees a float is precise to about 4e-6, so
        // 1e-4 absorbs the narrowing but not a wrong frame.
        assertEquals(amap(39.9087, 116.3975).latitude, weather.getFloat("latitude", 0), 1e-4);
        assertTrue(weather.getString("weather", "").contains("publish_date"));
        assertEquals("北京市", AccountManager.getLocationCache().getName());
    }

    @Test
    public void editorListsPlacesAroundAndSearchedOneBecomesEventLocation() throws Exception {
        // Start time is in seconds, which is why the milliseconds are divided by 1000.
        EditEventActivity.startAddEvent(main, System.currentTimeMillis() / 1000, null);
        EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // viewModel is a private field, read by reflection so the location fragment can be opened
        // directly instead of by tapping.
        Field field = EditEventActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        EditEventViewModel vm = (EditEventViewModel) field.get(editor);
        vm.showEditLocationFragment();
        shadowOf(Looper.getMainLooper()).idle();

        fix(39.9087, 116.3975);
        // The first row is the current fix's nearest place with its "[当前]" prefix. The shadow's
        // nearest-first list follows it.
        List<String> around = rows((RecyclerView) editor.findViewById(R.id.lv_around));
        assertEquals(Arrays.asList("[当前]天安门", "天安门", "故宫博物院", "天坛公园"), around);

        ((EditText) editor.findViewById(R.id.et_input)).setText("故宫");
        // Typing starts the name search. The idle lets the results reach the recommendation list
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recommended = firstRecycler(editor.findViewById(R.id.lv_rcmd));
        assertEquals(Arrays.asList("故宫博物院"), rows(recommended));
        recommended.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CalendarEventModel event = vm.getEditModel().getCalendarEvent();
        assertEquals("故宫博物院", event.locationName);
        assertEquals("北京市东城区景山前街4号", event.locationAddress);
        // Compared as doubles, so a tight tolerance is used. The event must hold the searched
        // place converted to AMap's frame, not the raw GPS value.
        assertEquals(amap(39.9163, 116.3972).longitude, event.longitude, 1e-6);
    }
}
