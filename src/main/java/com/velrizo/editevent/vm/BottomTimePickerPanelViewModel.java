package com.velrizo.editevent.vm;

import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.editevent.view.BottomTimePickersPanel;

/**
 * State holder for the bottom time picker panel. Setters only store values: they never call the
 * listeners or refresh the view.
 */
public class BottomTimePickerPanelViewModel extends IViewModelDefault<BottomTimePickersPanel>
{
    /**
     * 当前panel可见状态
     */
    private boolean visible;

    /**
     * 当前选中的值
     */
    private Integer selectedValue;


    private ThreePickerWheelsViewModel leftWheels;
    private ThreePickerWheelsViewModel rightWheels;

    private VoidOneParamMethod<Integer> valueListener;

    private VoidOneParamMethod<Boolean> visibilityListener;

    /**
     * May be null when no value has been chosen.
     */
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

    public void setStartWheels(ThreePickerWheelsViewModel leftWheels)
    {
        this.leftWheels = leftWheels;
    }

    public ThreePickerWheelsViewModel getRightWheels()
    {
        return rightWheels;
    }

    public void setEndWheels(ThreePickerWheelsViewModel rightWheels)
    {
        this.rightWheels = rightWheels;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Does not call visibilityListener; callers must notify it themselves.
     */
    public void setAllDay(boolean visible)
    {
        this.visible = visible;
    }

    public void setOnPanelSelectedListener(VoidOneParamMethod<Integer> valueListener)
    {
        this.valueListener = valueListener;
    }

    public VoidOneParamMethod<Integer> getValueListener()
    {
        return valueListener;
    }

    public VoidOneParamMethod<Boolean> getVisibilityListener()
    {
        return visibilityListener;
    }

    public void setOnAllDayChangedListener(VoidOneParamMethod<Boolean> visibilityListener)
    {
        this.visibilityListener = visibilityListener;
    }
}
