/*
 * Caches weather forecasts and PM2.5 readings for the last saved location in a private preferences
 * file, and refreshes them from the server in the background. Callers save a location with
 * saveLocation, then read cached JSON through getWeatherData or getPm25Data. Those readers return
 * what is stored at once. When the cache is empty, unparseable or judged out of date, they start a
 * request; its success overwrites the cache and sends a local broadcast so listeners can read
 * again. A per-kind flag keeps at most one request of each kind pending, and the remaining getters
 * turn one day's forecast object into icon names, text, temperatures and wind text.
 */
package com.velrizo.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.utils.ZXDate;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: the instance holds only the fetch flags, check timestamps and code
 * tables, while the cached data itself lives in preferences.
 */
public class WeatherManager {

    private static final String TAG = "WeatherManager";

    private static final String LATITUDE_KEY = "latitude";
    private static final String LONGITUDE_KEY = "longitude";
    private static final String CITY_KEY = "city";
    private static final String DISTRICT_KEY = "district";
    private static final String PM25_KEY = "pm25";
    private static final String WEATHER_KEY = "weather";

    private static WeatherManager instance = null;

    /**
     * Creates the single instance on first call; the private constructor fills both code tables.
     */
    public static WeatherManager getInstance() {
        if (null == instance) {
            instance = new WeatherManager();
        }
        return instance;
    }

    /**
     * True from the moment a request of that kind is sent until its callback runs; while true,
     * further request calls of that kind do nothing.
     */
    private boolean fetchingPm25 = false;
    private boolean fetchingWeather = false;
    /**
     * The "area" object of the forecast last served by getWeatherData; null until that method
     * serves a forecast, and getCityName reads it.
     */
    private JSONObject areaInfo = null;
    /**
     * Wall-clock millis of the last PM2.5 staleness check and of the last refresh started by the
     * weather publish-time test; -1 lets the first check pass.
     */
    private long lastPm25Check = -1;
    private long lastWeatherCheck = -1;
    /**
     * Keyed by the two-digit weather codes found in fields fa and fb; several codes share one
     * icon.
     */
    private HashMap<String, String> weatherIcons = new HashMap<String, String>();
    /**
     * Uses the same code keys as weatherIcons, giving display text instead of an icon name.
     */
    private HashMap<String, String> weatherDescriptions;

    /**
     * All reads and writes go through this one preferences file, so the location and both caches
     * share it.
     */
    private SharedPreferences getPreferences() {
        return ZXApplication.getAppContext().getSharedPreferences("WEATHER_PREFERENCE", Context.MODE_PRIVATE);
    }

    /**
     * Refreshes both caches only when the location actually changed. The old values are read
     * before the edit because apply updates the in-memory preferences at once. Only a non-empty
     * new value that differs ignoring case counts, so saving "Beijing" over "beijing", or an empty
     * district, starts no request.
     */
    public void saveLocation(double latitude, double longitude, String city, String district) {
        String oldCity = getCity();
        String oldDistrict = getDistrict();
        SharedPreferences.Editor editor = getPreferences().edit();
        // Coordinates are narrowed to float, so the stored values keep only about seven
        // significant digits.
        editor.putFloat(LATITUDE_KEY, (float) latitude);
        editor.putFloat(LONGITUDE_KEY, (float) longitude);
        editor.putString(CITY_KEY, city);
        editor.putString(DISTRICT_KEY, district);
        editor.apply();
        if (!TextUtils.isEmpty(city) && !city.equalsIgnoreCase(oldCity)
                || !TextUtils.isEmpty(district) && !district.equalsIgnoreCase(oldDistrict)) {
            requestPm25();
            requestWeather();
        }
    }

    /**
     * Both coordinate getters return 0 when no location has been saved.
     */
    private double getLatitude() {
        return getPreferences().getFloat(LATITUDE_KEY, 0);
    }

    private double getLongitude() {
        return getPreferences().getFloat(LONGITUDE_KEY, 0);
    }

    /**
     * Null until saveLocation stores a city; WeatherRequest fails at once when city or district is
     * empty.
     */
    private String getCity() {
        return getPreferences().getString(CITY_KEY, null);
    }

    public String getDistrict() {
        return getPreferences().getString(DISTRICT_KEY, null);
    }

    /**
     * Sends one PM2.5 request for the saved location unless one is pending. On success the whole
     * response is cached as text and a local broadcast with the pm25 action tells listeners to
     * re-read; on failure only the flag is cleared and the old cache stays.
     */
    synchronized private void requestPm25() {
        if (!fetchingPm25) {
            fetchingPm25 = true;
            WeatherRequest.fetchPm25(getLatitude(), getLongitude(), getCity(), getDistrict(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putString(PM25_KEY, response.toString());
                    editor.apply();
                    Intent intent = new Intent();
                    intent.setAction("com.velrizo.weather.action.pm25");
                    LocalBroadcastManager.getInstance(ZXApplication.getAppContext()).sendBroadcast(intent);
                    fetchingPm25 = false;
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    fetchingPm25 = false;
                }
            });
        }
    }

    /**
     * Same flow as requestPm25, for the forecast, stored under WEATHER_KEY and announced with the
     * weather action.
     */
    synchronized private void requestWeather() {
        if (!fetchingWeather) {
            fetchingWeather = true;
            WeatherRequest.fetchWeather(getLatitude(), getLongitude(), getCity(), getDistrict(), new HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putString(WEATHER_KEY, response.toString());
                    editor.apply();
                    Intent intent = new Intent();
                    intent.setAction("com.velrizo.weather.action.weather");
                    LocalBroadcastManager.getInstance(ZXApplication.getAppContext()).sendBroadcast(intent);
                    fetchingWeather = false;
                }

                @Override
                public void onFailure(HttpRequestError error) {
                    fetchingWeather = false;
                }
            });
        }
    }

    /**
     * Does a real check at most once per 15 minutes and returns false in between. A checked cache
     * is stale when updated_at is missing or more than 30 minutes old. The check time is recorded
     * even when the answer is false, so the next chance of a refresh is another 15 minutes away.
     */
    private boolean isPm25Stale(JSONObject info) {
        long now = System.currentTimeMillis();
        if (now - lastPm25Check > UnitUtils.minutesToMillis(15)) {
            lastPm25Check = now;
            String timeString = info.optString("updated_at");
            if (TextUtils.isEmpty(timeString)) {
                return true;
            } else {
                // Integer division drops partial minutes: updated 30 min 59 s ago gives 30, which
                // is not stale; 31 minutes is.
                long milliseconds = now - ZXDate.parse(timeString).getTime();
                long minutes = milliseconds / 60000L;
                if (minutes > 30) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the "data" object of the cached PM2.5 response, or null. An empty or unparseable
     * cache starts a request and returns null. A stale but parseable cache starts a refresh and
     * still returns the old data, so the caller has something to show until the broadcast arrives.
     */
    public JSONObject getPm25Data() {
        String pm25 = getPreferences().getString(PM25_KEY, null);
        JSONObject json = null;
        if (TextUtils.isEmpty(pm25)) {
            requestPm25();
        } else {
            try {
                json = new JSONObject(pm25);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json == null) {
                requestPm25();
            } else {
                if (isPm25Stale(json)) {
                    requestPm25();
                }
                try {
                    // optString returns an empty string when "data" is missing, and parsing that
                    // throws, so the result becomes null.
                    json = new JSONObject(json.optString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    json = null;
                }
            }
        }
        return json;
    }

    /**
     * Returns the forecast entry for the given date, or null, and may start a refresh and update
     * areaInfo. The cached "data" array is indexed by days since the publish date, and only
     * offsets 0 to 2 are served: published on the 5th, a request for the 7th gets element 2, while
     * the 8th or the 4th gets null.
     */
    public JSONObject getWeatherData(ZXDate date) {
        String weather = getPreferences().getString(WEATHER_KEY, null);
        JSONObject json = null;
        if (TextUtils.isEmpty(weather)) {
            requestWeather();
        } else {
            try {
                json = new JSONObject(weather);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json == null) {
                requestWeather();
            } else {
                // Chooses the publish hour a current forecast should carry: before 09:00 it is
                // 18:00 yesterday, 09:00–11:59 is 08:00 today, 12:00–18:59 is 11:00 today, and
                // from 19:00 it is 18:00 today. At 10:30 a forecast published at 08:00 today
                // matches and no refresh starts.
                ZXDate criteria;
                ZXDate now = new ZXDate();
                if (now.getHour() < 9) {
                    criteria = new ZXDate(now.getYear(), now.getMonth(), now.getDay(), 18, 0, 0).addDays(-1);
                } else if (now.getHour() >= 9 && now.getHour() < 12) {
                    criteria = new ZXDate(now.getYear(), now.getMonth(), now.getDay(), 8, 0, 0);
                } else if (now.getHour() >= 12 && now.getHour() < 19) {
                    criteria = new ZXDate(now.getYear(), now.getMonth(), now.getDay(), 11, 0, 0);
                } else {
                    criteria = new ZXDate(now.getYear(), now.getMonth(), now.getDay(), 18, 0, 0);
                }
                // Only year, month, day and hour are compared below, so the minutes of
                // publish_date do not matter.
                ZXDate publishDate = new ZXDate(ZXDate.parseWithPattern(json.optString("publish_date"), "yyyyMMddHHmm"));
                long ms = System.currentTimeMillis();
                long diff = ms - lastWeatherCheck;
                // At most one mismatch-triggered refresh per 30 minutes; lastWeatherCheck moves
                // only when a refresh is started, so a matching forecast leaves the timer alone.
                if (diff > UnitUtils.minutesToMillis(30)) {
                    if (publishDate.getYear() != criteria.getYear() || publishDate.getMonth() != criteria.getMonth()
                            || publishDate.getDay() != criteria.getDay() || publishDate.getHour() != criteria.getHour()) {
                        lastWeatherCheck = ms;
                        requestWeather();
                    }
                }
                // Julian day numbers turn the offset into a plain subtraction that holds across
                // month and year ends.
                int offsetDays = date.getJulianDay() - publishDate.getJulianDay();
                if (offsetDays >= 3 || offsetDays < 0) {
                    json = null;
                } else {
                    // areaInfo changes only on this path, so a date outside the three-day window
                    // leaves the previous area in place.
                    areaInfo = json.optJSONObject("area");
                    String info = json.optString("data");
                    JSONArray array;
                    try {
                        array = new JSONArray(info);
                    } catch (JSONException e) {
                        array = null;
                        e.printStackTrace();
                    }
                    // optJSONObject yields null when the array has no element at offsetDays or
                    // that element is not an object.
                    json = array == null ? null : array.optJSONObject(offsetDays);
                }
            }
        }
        return json;
    }

    /**
     * optInt yields 0 when the key is missing, which callers cannot tell apart from a real zero
     * reading.
     */
    public int getPm25(JSONObject pm25) {
        return pm25.optInt("pm25");
    }

    public int getTemperature(JSONObject info) {
        return info.optInt("temp");
    }

    /**
     * Averages high fc and low fd with integer division, which truncates toward zero: "30" and
     * "21" give 25, "1" and "-2" give 0. With fc empty only fd is used; an empty or non-numeric fd
     * throws NumberFormatException.
     */
    public int getAverageTemperature(JSONObject info) {
        int temperature;
        String high = info.optString("fc");
        String low = info.optString("fd");
        if (TextUtils.isEmpty(high)) {
            temperature = Integer.parseInt(low);
        } else {
            temperature = (Integer.parseInt(high) + Integer.parseInt(low)) / 2;
        }
        return temperature;
    }

    /**
     * Puts the low first, e.g. fd "21" and fc "30" give "21℃/30℃"; with no fc only the low is
     * shown.
     */
    public String getTemperatureText(JSONObject info) {
        String temperatureText;
        String high = info.optString("fc");
        String low = info.optString("fd");
        if (TextUtils.isEmpty(high)) {
            temperatureText = low + "℃";
        } else {
            temperatureText = low + "℃/" + high + "℃";
        }
        return temperatureText;
    }

    /**
     * Needs an earlier getWeatherData call that served a forecast, since areaInfo is null until
     * then.
     */
    public String getCityName() {
        return areaInfo.optString("name_cn");
    }

    /**
     * Both tables get the same set of codes, so any code with an icon also has a description; a
     * code outside that set yields null from both getters.
     */
    private WeatherManager() {
        weatherIcons.put("00", "weather_sunny");
        weatherIcons.put("01", "weather_cloudy");
        weatherIcons.put("02", "weather_overcast");
        weatherIcons.put("03", "weather_shower");
        weatherIcons.put("04", "weather_thundershower");
        weatherIcons.put("05", "weather_thundershower_with_hail");
        weatherIcons.put("06", "weather_sleet");
        weatherIcons.put("07", "weather_light_rain");
        weatherIcons.put("08", "weather_moderate_rain");
        weatherIcons.put("09", "weather_heavy_rain");
        weatherIcons.put("10", "weather_heavy_rain");
        weatherIcons.put("11", "weather_storm");
        weatherIcons.put("12", "weather_storm");
        weatherIcons.put("13", "weather_snow_flurry");
        weatherIcons.put("14", "weather_light_snow");
        weatherIcons.put("15", "weather_moderate_snow");
        weatherIcons.put("16", "weather_heavy_snow");
        weatherIcons.put("17", "weather_snowstorm");
        weatherIcons.put("18", "weather_foggy");
        weatherIcons.put("19", "weather_ice_rain");
        weatherIcons.put("20", "weather_sandstorm");
        weatherIcons.put("21", "weather_moderate_rain");
        weatherIcons.put("22", "weather_heavy_rain");
        weatherIcons.put("23", "weather_storm");
        weatherIcons.put("24", "weather_storm");
        weatherIcons.put("25", "weather_storm");
        weatherIcons.put("26", "weather_moderate_snow");
        weatherIcons.put("27", "weather_heavy_snow");
        weatherIcons.put("28", "weather_snowstorm");
        weatherIcons.put("29", "weather_dust");
        weatherIcons.put("30", "weather_sandstorm");
        weatherIcons.put("31", "weather_sandstorm");
        weatherIcons.put("53", "weather_haze");
        weatherIcons.put("99", "weather_unknown");

        weatherDescriptions = new HashMap<String, String>();
        weatherDescriptions.put("00", "晴");
        weatherDescriptions.put("01", "多云");
        weatherDescriptions.put("02", "阴");
        weatherDescriptions.put("03", "阵雨");
        weatherDescriptions.put("04", "雷阵雨");
        weatherDescriptions.put("05", "雷阵雨伴有冰雹");
        weatherDescriptions.put("06", "雨夹雪");
        weatherDescriptions.put("07", "小雨");
        weatherDescriptions.put("08", "中雨");
        weatherDescriptions.put("09", "大雨");
        weatherDescriptions.put("10", "大雨");
        weatherDescriptions.put("11", "暴雨");
        weatherDescriptions.put("12", "暴雨");
        weatherDescriptions.put("13", "阵雪");
        weatherDescriptions.put("14", "小雪");
        weatherDescriptions.put("15", "中雪");
        weatherDescriptions.put("16", "大雪");
        weatherDescriptions.put("17", "暴雪");
        weatherDescriptions.put("18", "雾");
        weatherDescriptions.put("19", "冻雨");
        weatherDescriptions.put("20", "沙尘暴");
        weatherDescriptions.put("21", "中雨");
        weatherDescriptions.put("22", "大雨");
        weatherDescriptions.put("23", "暴雨");
        weatherDescriptions.put("24", "暴雨");
        weatherDescriptions.put("25", "暴雨");
        weatherDescriptions.put("26", "中雪");
        weatherDescriptions.put("27", "大雪");
        weatherDescriptions.put("28", "暴雪");
        weatherDescriptions.put("29", "浮尘");
        weatherDescriptions.put("30", "沙尘暴");
        weatherDescriptions.put("31", "沙尘暴");
        weatherDescriptions.put("53", "霾");
        weatherDescriptions.put("99", "没有数据");
    }

    /**
     * Prefers code fa and uses fb only when fa is empty.
     */
    public String getWeatherIcon(JSONObject weatherData) {
        String weatherCode1 = weatherData.optString("fa");
        String weatherCode2 = weatherData.optString("fb");
        return TextUtils.isEmpty(weatherCode1) ? weatherIcons.get(weatherCode2) : weatherIcons.get(weatherCode1);
    }

    /**
     * Uses the same fa-then-fb choice as getWeatherIcon, so icon and text always come from the
     * same code.
     */
    public String getWeatherText(JSONObject weatherData) {
        String weatherCode1 = weatherData.optString("fa");
        String weatherCode2 = weatherData.optString("fb");
        return TextUtils.isEmpty(weatherCode1) ? weatherDescriptions.get(weatherCode2) : weatherDescriptions.get(weatherCode1);
    }

    /**
     * Indexes resource arrays with the numeric codes: direction fe with strength fg when fe is
     * present, otherwise direction ff with strength fh. An empty chosen code throws
     * NumberFormatException, and a code past an array's end throws ArrayIndexOutOfBoundsException.
     */
    public String getWindText(JSONObject weatherData) {
        String windCode1 = weatherData.optString("fe");
        String windCode2 = weatherData.optString("ff");
        String windDirection;
        String windPower;
        String[] directions = ZXApplication.getAppContext().getResources().getStringArray(R.array.wind_directions);
        String[] speeds = ZXApplication.getAppContext().getResources().getStringArray(R.array.wind_speeds);
        if (TextUtils.isEmpty(windCode1)) {
            windDirection = directions[Integer.parseInt(windCode2)];
            windPower = speeds[Integer.parseInt(weatherData.optString("fh"))];
        } else {
            windDirection = directions[Integer.parseInt(windCode1)];
            windPower = speeds[Integer.parseInt(weatherData.optString("fg"))];
        }
        // Joined without a separator, so any spacing must come from the resource strings.
        return windDirection + windPower;
    }
}
