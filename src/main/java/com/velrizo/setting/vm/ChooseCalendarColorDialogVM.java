/*
 * Holds the two-dimensional array of color item view models for the calendar color dialog, which
 * IViewModelDefault binds as this view model's UI type.
 */
package com.velrizo.setting.vm;

import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.setting.widget.ChooseCalendarColorDialog;

public class ChooseCalendarColorDialogVM extends IViewModelDefault<ChooseCalendarColorDialog> {
    private ChooseCalendarColorItemViewModel[][] itemViewModels;

    public ChooseCalendarColorItemViewModel[][] getItemViewModels() {
        return itemViewModels;
    }

    public void setItemViewModels(ChooseCalendarColorItemViewModel[][] itemViewModels) {
        this.itemViewModels = itemViewModels;
    }
}
