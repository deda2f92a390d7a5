/*
 * Holds the state of a bottom panel with two sets of three picker wheels: an all-day flag, a
 * selected integer value and two callbacks. It only stores and hands out these values; nothing
 * here invokes either listener, and no setter touches the bound panel.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.editevent.view.BottomTimePickersPanel;

public class BottomTimePickerPanelViewModel extends IViewModelDefault<BottomTimePickersPanel>
{
    /**
     * 是否全天 (the all-day switch's state)
     */
    private boolean allDay;

    /**
     * 当前选中的值
     */
    private Integer selectedValue;


    private ThreePickerWheelsViewModel leftWheels;
    private ThreePickerWheelsViewModel rightWheels;

    /**
     * Takes an Integer; stored and returned only, never called in this class.
     */
    private VoidOneParamMethod<Integer> panelSelectedListener;

    private VoidOneParamMethod<Boolean> allDayChangedListener;

    public Integer getSelectedValue()
    {
        return selectedValue;
    }

    public void setSelectedValue(Integer selectedValue)
    {
        this.selectedValue = selectedValue;
    }

    public ThreePickerWheelsViewModel getLeftWheels()
    {
        return leftWheels;
    }

    /**
     * Stores the start wheels in the field that getLeftWheels reads back.
     */
    public void setStartWheels(ThreePickerWheelsViewModel leftWheels)
    {
        this.leftWheels = leftWheels;
    }

    public ThreePickerWheelsViewModel getRightWheels()
    {
        return rightWheels;
    }

    /**
     * Stores the end wheels in the field that getRightWheels reads back.
     */
    public void setEndWheels(ThreePickerWheelsViewModel rightWheels)
    {
        this.rightWheels = rightWheels;
    }

    public boolean isAllDay()
    {
        return allDay;
    }

    /**
     * Does not call allDayChangedListener; callers must notify it themselves.
     */
    public void setAllDay(boolean allDay)
    {
        this.allDay = allDay;
    }

    public void setOnPanelSelectedListener(VoidOneParamMethod<Integer> panelSelectedListener)
    {
        this.panelSelectedListener = panelSelectedListener;
    }

    public VoidOneParamMethod<Integer> getPanelSelectedListener()
    {
        return panelSelectedListener;
    }

    public VoidOneParamMethod<Boolean> getAllDayChangedListener()
    {
        return allDayChangedListener;
    }

    public void setOnAllDayChangedListener(VoidOneParamMethod<Boolean> allDayChangedListener)
    {
        this.allDayChangedListener = allDayChangedListener;
    }
}
