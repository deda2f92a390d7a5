/*
 * A generic row model holding a color, title, checked state, optional check listener and the
 * source object of type D. fromCalendarModel fills these from a CalendarModel and asks
 * CalendarHolder whether its calendar id is visible, while fromChannelModel reads them from a
 * CalendarChannelModel. bindUi casts the UI to GoogleItemView and passes it to bindView, and getUi
 * returns getView.
 */
package com.velrizo.setting.vm;

import android.widget.CompoundButton;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarModel;
import com.velrizo.setting.widget.GoogleItemView;

/**
 * Google 控件组 中数据子项vm
 */
public class GoogleItemViewModel<D> implements IViewModel {
    /**
     * These fields are boxed, so each may be null; callers that unbox getColor or getChecked must
     * handle that.
     */
    private Integer color;
    private String title;
    private Boolean checked;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private D model;

    @Override
    public void bindUi(IUI ui) {
        bindView((GoogleItemView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public GoogleItemViewModel(Integer color, String title, Boolean checked, CompoundButton.OnCheckedChangeListener checkedListener, D model) {
        this.color = color;
        this.title = title;
        this.checked = checked;
        this.checkedListener = checkedListener;
        this.model = model;

    }

    /**
     * The checked state is read from CalendarHolder once, at construction, and stored; later
     * visibility changes are not reflected. The listener is passed through unchanged and may be
     * null.
     */
    public static GoogleItemViewModel<CalendarModel> fromCalendarModel(CalendarModel model, CompoundButton.OnCheckedChangeListener listener) {
        return new GoogleItemViewModel<>(
                model.color,
                model.title,
                CalendarHolder.isCalendarVisible(model.getCalendarId()),
                listener,
                model);

    }

    /**
     * Checked means the channel's calendar is visible. No listener is attached, so toggling
     * reports nothing.
     */
    public static GoogleItemViewModel<CalendarChannelModel> fromChannelModel(CalendarChannelModel model){
        return new GoogleItemViewModel<>(
                model.getColorInt(),
                model.getSummary(),
                model.isCalendarVisible(),
                null,
                model);
    }

    public GoogleItemView getView() {
        return null;
    }

    @Override
    public void release() {
    }

    public void bindView(GoogleItemView view) {

    }


    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public CompoundButton.OnCheckedChangeListener getCheckedListener() {
        return checkedListener;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    /**
     * Returns the object this row was built from, typed by D.
     */
    public D getModel() {
        return model;
    }

    public void setModel(D model) {
        this.model = model;
    }
}
