/*
 * Holds the data behind one TimelineWrapperView entry: a TimeStyle, a long time value and an
 * optional MomentActItemViewModelV1. bindUi casts the given IUI to TimelineWrapperView and passes
 * it to onBind, so binding any other IUI type throws ClassCastException. getUi returns whatever
 * getWrapperView returns.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.moment.widget.TimelineWrapperView;

/**
 * TimelineWrapperView的ViewModel
 */

public class TimelineWrapperViewModel implements IViewModel {

    public enum TimeStyle {
        ALLDAY,
        TIME,   // 拥有具体的启示时间话的Time
    }

    private TimeStyle timeStyle;
    private long time;

    /**
     * Stays null when the two-argument constructor is used, until setActItemViewModel is called.
     */
    private MomentActItemViewModelV1 actItemViewModel;

    @Override
    public void bindUi(IUI iui) {
        onBind((TimelineWrapperView) iui);
    }

    public void onBind(TimelineWrapperView wrapperView) {

    }


    @Override
    public IUI getUi() {
        return getWrapperView();
    }

    public TimelineWrapperView getWrapperView() {
        return null;
    }

    @Override
    public void release() {

    }


    public TimeStyle getTimeStyle() {
        return timeStyle;
    }

    public void setTimeStyle(TimeStyle timeStyle) {
        this.timeStyle = timeStyle;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public MomentActItemViewModelV1 getActItemViewModel() {
        return actItemViewModel;
    }

    public void setActItemViewModel(MomentActItemViewModelV1 actItemViewModel) {
        this.actItemViewModel = actItemViewModel;
    }

    public TimelineWrapperViewModel(TimeStyle timeStyle, long time) {
        this.timeStyle = timeStyle;
        this.time = time;
    }

    /**
     * Sets all three fields at once; the two-argument form above differs only in leaving the act
     * item unset.
     */
    public TimelineWrapperViewModel(TimeStyle timeStyle, long time, MomentActItemViewModelV1 actItemViewModel) {
        this.timeStyle = timeStyle;
        this.time = time;
        this.actItemViewModel = actItemViewModel;
    }

}
