/*
 * Shows a day header: a relative-day word with the weekday, the lunar date with festivals, and the
 * weather for that day. Each constructor inflates the layout into this view, looks up the child
 * views and clears the header background; setDate then fills those views. Weather comes from the
 * WeatherManager singleton when it has data for the date; otherwise fixed placeholder strings are
 * shown. PM2.5 is shown only for today.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.utils.ZXDate;
import com.velrizo.weather.WeatherManager;

import java.util.List;

import org.json.JSONObject;

public class WeatherView extends RelativeLayout {

    private View headerView;
    private final String logTag = "dev[WeatherV]";
    private TextView lunarDayView;
    private TextView weekdayView;
    private ImageView weatherIcon;
    private TextView districtView;
    private TextView weatherTextView;
    private TextView windView;
    private TextView pmView;

    public WeatherView(Context context) {
        super(context);
        init();
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_weather, this);

        bindViews();
        hideHeaderBackground();
    }

    private void hideHeaderBackground() {
        // Skipped in the layout editor, where the header keeps its inflated background.
        if (isInEditMode()) {
            return;
        }
        headerView.setBackgroundDrawable(null);
    }

    /**
     * Must run after inflation, since it looks the children up in the inflated layout; setDate
     * writes to all of these fields.
     */
    protected void bindViews() {
        lunarDayView = (TextView)findViewById(R.id.tv_lunar_day__in_widget_weather);
        weekdayView = (TextView)findViewById(R.id.tv_weekday__in_widget_weather);
        weatherIcon = (ImageView)findViewById(R.id.iv_phenomenon__in_widget_weather);
        districtView = (TextView)findViewById(R.id.calendar_list_header_district_and_temperature_range);
        windView = (TextView)findViewById(R.id.calendar_list_header_wind_direction);
        pmView = (TextView)findViewById(R.id.calendar_list_header_PM_value);
        weatherTextView = (TextView)findViewById(R.id.tv_weather_and_temperature__in_widget_weather);
        headerView = findViewById(R.id.calendar_list_header);
    }

    public void setDate(ZXDate date) {
        ZXDate today = new ZXDate();
        // The switch reads a negative result as a future day: -1 labels tomorrow and -2 the day
        // after, while 1 and 2 label the two past days.
        int dayDiff = date.daysSince(today);
        String prefix = null;
        switch (dayDiff) {
            case 0:
                prefix = ResUtils.getString(R.string.calendar_list_today);
                break;
            case -1:
                prefix = ResUtils.getString(R.string.calendar_list_tomorow);
                break;
            case -2:
                prefix = ResUtils.getString(R.string.calendar_list_the_day_after_tomorow);
                break;
            case 1:
                prefix = ResUtils.getString(R.string.calendar_list_yesterday);
                break;
            case 2:
                prefix = ResUtils.getString(R.string.calendar_list_the_day_before_yesterday);
                break;
            default:
                break;
        }
        // Dates more than two days from today get no prefix; a prefix that is found is separated
        // from the weekday by a space.
        if (TextUtils.isEmpty(prefix)) {
            prefix = "";
        } else {
            prefix = prefix + " ";
        }
        weekdayView.setText(prefix + "星期" + date.getWeekDayShortName());

        String lunarDay = "农历" + date.getLunarMonthName() + date.getLunarDayName();
        String lunarHolidays = "";
        List<String> holidays = date.getFestivals();

        // Each festival name is appended after a space; an empty list leaves only the lunar date.
        for (String holiday : holidays) {
            lunarHolidays += " " + holiday;
        }

        lunarDayView.setText(lunarDay + lunarHolidays);

        JSONObject w = WeatherManager.getInstance().getWeatherData(date);
        if (w != null) {
            String phenomenon = WeatherManager.getInstance().getWeatherIcon(w);
            // The icon name from the weather data is looked up as a drawable resource name in the
            // app's own package.
            weatherIcon.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(phenomenon, "drawable", getContext().getPackageName())));
            windView.setText(WeatherManager.getInstance().getWindText(w));
            weatherTextView.setText(WeatherManager.getInstance().getWeatherText(w) + " " + WeatherManager.getInstance().getTemperatureText(w));
            districtView.setText(WeatherManager.getInstance().getDistrict());
        } else {
            // Without weather data for the date, each weather field gets a fixed fallback string.
            weatherIcon.setImageDrawable(getResources().getDrawable(R.drawable.weather_unknown));
            windView.setText(getResources().getString(R.string.calendar_list_no_info));
            weatherTextView.setText(getResources().getString(R.string.calendar_list_no_detailed_info));
            districtView.setText(getResources().getString(R.string.calendar_list_locaiton_info));
        }

        JSONObject fmy = WeatherManager.getInstance().getPm25Data();
        // getPm25Data takes no date, so its value is shown only when the date is today; in every
        // other case a fixed no-data text is shown.
        if (dayDiff == 0 && fmy != null) {
            pmView.setText("PM2.5 " + WeatherManager.getInstance().getPm25(fmy));
        } else {
            pmView.setText("PM2.5 无数据");
        }
    }
}
