/*
 * Abstract base for the reminder-editing screen's view model. It stores an enabled flag, the
 * reminder list and the EditReminderFragment it is bound to. bindUi casts the UI and stores it as
 * the fragment, and getUi returns that fragment. Subclasses supply validation and the handling of
 * reminder offsets.
 */
package com.velrizo.detail.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.fragment.EditReminderFragment;
import com.velrizo.models.CalendarReminderModel;

import java.util.ArrayList;
import java.util.List;

public abstract class EditReminderFragmentVM implements IViewModel {

    private boolean enabled;
    private List<CalendarReminderModel> reminders;

    private EditReminderFragment fragment;

    @Override
    public void bindUi(IUI ui) {
        // Any UI that is not an EditReminderFragment makes this cast throw ClassCastException.
        setFragment((EditReminderFragment) ui);
    }

    @Override
    public IUI getUi() {
        return getFragment();
    }

    public void setFragment(EditReminderFragment fragment) {
        this.fragment = fragment;
    }

    public EditReminderFragment getFragment() {
        return fragment;
    }

    /**
     * Instead of tearing anything down, release asks the bound fragment to refresh its UI. When no
     * fragment is bound it does nothing.
     */
    @Override
    public void release() {
        if (fragment != null) {
            fragment.onUiRefresh();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<CalendarReminderModel> getReminders() {
        return reminders;
    }

    public void setReminders(List<CalendarReminderModel> reminders) {
        this.reminders = reminders;
    }

    public abstract boolean isValid();
    public abstract void applyReminderOffsets(ArrayList<Integer> offsets);
}
