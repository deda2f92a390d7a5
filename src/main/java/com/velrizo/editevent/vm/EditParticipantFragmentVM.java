/*
 * Base model for the participant editor; subclasses decide how to close the editor and where
 * edited attendees go. By default it binds no fragment, getUi returns null, and goBack and
 * saveAttendees forward to the abstract methods.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.editevent.fragment.EditParticipantFragment;
import com.velrizo.models.CalendarAttendeeModel;

import java.util.ArrayList;

public abstract class EditParticipantFragmentVM implements IViewModel {
    ArrayList<CalendarAttendeeModel> attendees;

    //region IViewModel
    @Override
    public IUI getUi() {
        return getFragment();
    }

    @Override
    public void bindUi(IUI iUi) {
        // The cast throws ClassCastException for any other IUI before the no-op bindFragment runs.
        bindFragment(((EditParticipantFragment) iUi));
    }
    //endregion

    @Override
    public void release() {

    }

    public void bindFragment(EditParticipantFragment fragment) {

    }

    public EditParticipantFragment getFragment() {
        return null;
    }

    public abstract boolean closeEditor();

    public ArrayList<CalendarAttendeeModel> getAttendees() {
        return attendees;
    }

    public void setAttendees(ArrayList<CalendarAttendeeModel> attendees) {
        this.attendees = attendees;
    }

    public abstract void updateAttendees(ArrayList<CalendarAttendeeModel> attendees);

    /**
     * Back: leaves the editor without changing the attendees.
     */
    public void goBack() {
        // The result of closeEditor is discarded.
        closeEditor();
    }

    /**
     * Save: hands the edited list on.
     */
    public void saveAttendees(ArrayList<CalendarAttendeeModel> attendees) {
        // The attendees field is left unchanged; only updateAttendees receives the list.
        updateAttendees(attendees);
    }
}
