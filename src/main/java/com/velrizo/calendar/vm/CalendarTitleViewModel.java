/*
 * Holds the state a calendar title view renders: the shown date, its accuracy, an arrow direction,
 * a colour theme and a loading state. updateDate is the only writer of date, accuracy and arrow
 * direction, and it derives the arrow from how far the date lies from now at the chosen accuracy.
 * The getters that read the date assume updateDate has run first. The view is attached through
 * bindUi, and release asks it to refresh.
 */
package com.velrizo.calendar.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.calendar.view.CalendarTitleView;
import com.velrizo.utils.ZXDate;

import java.util.Calendar;

/**
 * Calendar TitleView ViewModel
 */
public class CalendarTitleViewModel implements IViewModel {

    /**
     * Set by bindUi through setView; bindUi casts the incoming UI, so any other IUI type throws
     * ClassCastException.
     */
    private CalendarTitleView view;

    private ZXDate date;

    /***
     * {@link CalendarTitleView}所需的额外属性
     */
    private Accuracy accuracy;
    private ArrowDirection arrowDirection;
    private CalendarTitleView.TitleColorTheme colorTheme;
    private LoadingState loadingState;

    @Override
    public void bindUi(IUI iui) {
        setView((CalendarTitleView) iui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public void setView(CalendarTitleView view) {
        this.view = view;
    }

    public CalendarTitleView getView() {
        return view;
    }

    /**
     * Does not clear the view reference; it only triggers onUiRefresh on the bound view, if any.
     */
    @Override
    public void release() {
        if (view != null) {
            view.onUiRefresh();
        }
    }

    public ZXDate getDate() {
        return date;
    }

    /**
     * The date keeps seconds, so this multiplies by 1000; it throws NullPointerException if
     * updateDate has not stored a date yet.
     */
    public long getDateMillis() {
        return getDate().getTimeInSeconds() * 1000L;
    }

    /**
     * Stores date and accuracy, then measures an offset from now in the unit the accuracy names
     * and maps it to an arrow; a null accuracy fails in the switch.
     */
    public void updateDate(ZXDate date, Accuracy accuracy) {
        this.date = date;
        this.accuracy = accuracy;

        long offset = 0;
        switch (accuracy) {
            case MONTH: {
                // Any date inside the current calendar month counts as offset 0, whatever the day
                // difference; a date on the 3rd viewed on the 20th of the same month yields 0 and
                // so DISMISS.
                offset = isInCurrentMonth(getDateMillis()) ? 0 : DateTimeUtils.daysFromNow(getDateMillis());
                break;
            }
            case WEEK: {
                offset = DateTimeUtils.offsetFromCurrentWeek(getDate());
                break;
            }
            case DAY: {
                offset = DateTimeUtils.daysFromToday(getDateMillis());
                break;
            }
        }

        // Zero hides the arrow, a positive offset gives LEFT and a negative one RIGHT, so the sign
        // convention of the DateTimeUtils helpers decides which way it points.
        if (offset == 0) {
            setArrowDirection(ArrowDirection.DISMISS);
        } else if (offset > 0) {
            setArrowDirection(ArrowDirection.LEFT);
        } else {
            setArrowDirection(ArrowDirection.RIGHT);
        }
    }

    /**
     * Compares year and month in the default time zone and locale of Calendar.getInstance;
     * comparing the year too keeps the same month in another year out.
     */
    private static boolean isInCurrentMonth(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == target.get(Calendar.MONTH);
    }

    public Accuracy getAccuracy() {
        return accuracy;
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    private void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
    }

    public CalendarTitleView.TitleColorTheme getColorTheme() {
        return colorTheme;
    }

    public void setColorTheme(CalendarTitleView.TitleColorTheme colorTheme) {
        this.colorTheme = colorTheme;
    }

    public LoadingState getLoadingState() {
        return loadingState;
    }

    public void setLoadingState(LoadingState loadingState) {
        this.loadingState = loadingState;
    }

    /*------------ CalendarTitleView所需要的枚举 ------------*/
    public enum Accuracy {
        MONTH,
        WEEK,
        DAY
    }

    public enum ArrowDirection {
        RIGHT,
        LEFT,
        DISMISS
    }

    public enum LoadingState {
        LOADING,
        LOADED
    }
}
