/*
 * Holds the title and checked state for one row of a group-selection list and leaves the behaviour
 * of select and onCheckedChanged to subclasses.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.editevent.widget.SelectAGroupItemView;

public abstract class SelectAGroupItemViewModel extends IViewModelNoRefDefault<SelectAGroupItemView> {

    private CharSequence title;
    /**
     * A boxed Boolean, so it is null until setChecked is called.
     */
    private Boolean checked;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public abstract void select();
    public abstract void onCheckedChanged(boolean checked);
}
