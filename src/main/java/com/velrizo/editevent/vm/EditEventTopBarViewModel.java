/*
 * Links the editor's top bar view to the EditEventViewModel and keeps its expanded flag.
 * getEventModel reads the current event through that view model, so setEventViewModel must come
 * first. bindUi stores the view, and release hands this model back to the view, if one is bound,
 * without clearing anything.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.editevent.view.EditEventTopBarView;
import com.velrizo.models.CalendarEventModel;

public class EditEventTopBarViewModel implements IViewModel {
    private boolean expanded;
    private EditEventViewModel eventViewModel;
    private EditEventTopBarView view;

    //region IViewModel
    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void bindUi(IUI iUi) {
        setView((EditEventTopBarView) iUi);
    }
    //endregion

    public CalendarEventModel getEventModel() {
        return getEventViewModel().getEditModel().getCalendarEvent();
    }

    public void setView(EditEventTopBarView view) {
        this.view = view;
    }

    public EditEventTopBarView getView() {
        return view;
    }

    @Override
    public void release() {
        if (view != null) {
            view.bindViewModel(this);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Only stored here; nothing in this class reacts to a change.
        this.expanded = expanded;
    }

    public EditEventViewModel getEventViewModel() {
        return eventViewModel;
    }

    public void setEventViewModel(EditEventViewModel eventViewModel) {
        this.eventViewModel = eventViewModel;
    }

}
