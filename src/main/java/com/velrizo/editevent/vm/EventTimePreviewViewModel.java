/*
 * Holds the texts and event bars that EventTimePreviewView reads, and turns taps on the view into
 * calls on the QuickEditViewModel set through setQuickEditViewModel. The setters only store
 * values; the view picks them up through the getters. Every action first checks that the
 * quick-edit model, and for panel requests its view, are present, and does nothing otherwise.
 */
package com.velrizo.editevent.vm;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.editevent.view.QuickEditViewV2;
import com.velrizo.editevent.view.preview.EventTimePreviewView;

import java.util.ArrayList;
import java.util.List;

/**
 * Time preview above the quick-edit input: the date labels, the event bars and the three time
 * labels under them. Taps open the time panel or the full form of the editor.
 */
public class EventTimePreviewViewModel implements IViewModel {

    private EventTimePreviewView view;
    private QuickEditViewModel quickEditViewModel;
    /**
     * Final list; getEvents and getEventViewModels return this same instance, so changes through
     * either reach the bars shown.
     */
    private final List<HorizontalEventViewModel> events = new ArrayList<>();
    private String dateText;
    private String crossDayText;
    private String startText;
    private String middleText;
    private String endText;
    private EditText input;

    public static class Factory {
        /**
         * The preview always holds the edited event as its first bar.
         */
        public static EventTimePreviewViewModel create() {
            EventTimePreviewViewModel viewModel = new EventTimePreviewViewModel();
            HorizontalEventViewModel eventViewModel = new HorizontalEventViewModel();
            // The bar gets its own EventColor object, so its colours can be changed through
            // setColor and setLightColor without touching any other bar.
            eventViewModel.setColor(new EventColor(0, 0));
            viewModel.events.add(eventViewModel);
            return viewModel;
        }
    }

    @Override
    public IUI getUi() {
        return view;
    }

    @Override
    public void bindUi(IUI ui) {
        // Casts, so a UI of any other type throws ClassCastException here.
        view = (EventTimePreviewView) ui;
    }

    public void bindUi(EventTimePreviewView ui) {
        view = ui;
    }

    @Override
    public void release() {
        if (view != null) {
            view.bindViewModel(this);
        }
    }

    public void setQuickEditViewModel(QuickEditViewModel quickEditViewModel) {
        this.quickEditViewModel = quickEditViewModel;
    }

    /**
     * The location icon is offered only while the input holds no place yet.
     */
    public void bindInput(EditText input) {
        this.input = input;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit and skipped while the view or the quick-edit model
                // is still unset, so the icon state can lag until the next edit.
                if (view != null && quickEditViewModel != null) {
                    view.setLocationVisible(!quickEditViewModel.hasLocation());
                }
            }
        });
    }

    /**
     * Raw-typed alias of getEventViewModels.
     */
    public List getEvents() {
        return events;
    }

    public List<HorizontalEventViewModel> getEventViewModels() {
        return events;
    }

    /**
     * Goes through QuickEditViewModel rather than writing into the bound EditText.
     */
    public void appendKeyword(String keyword) {
        if (quickEditViewModel != null) {
            quickEditViewModel.insertText(keyword);
        }
    }

    public void goToDetailedEdit() {
        if (quickEditViewModel != null) {
            quickEditViewModel.getEditEventVM().enterDetailedEdit();
        }
    }

    /**
     * The preview and its bottom-left label both open the start wheels (index 0); only the
     * bottom-right label opens the end wheels.
     */
    public void onPreviewClicked() {
        openTimePanel(0);
    }

    public void onBottomLeftClicked() {
        openTimePanel(0);
    }

    public void onBottomRightClicked() {
        openTimePanel(1);
    }

    /**
     * Opens the start (0) or end (1) time wheels of the quick editor.
     */
    private void openTimePanel(int index) {
        // index is handed on unchanged as the second argument of requestViewMode.
        if (quickEditViewModel != null && quickEditViewModel.getView() != null) {
            quickEditViewModel.getView().requestViewMode(QuickEditViewV2.ViewMode.OPERATING_TIME_PANEL, index);
        }
    }

    /**
     * The left date label shows dateText, the right one the cross-day text.
     */
    public CharSequence getLeftDateText() {
        return dateText;
    }

    public CharSequence getRightDateText() {
        return crossDayText;
    }

    public CharSequence getQuickAddStartTimeText() {
        return startText;
    }

    public CharSequence getQuickAddMiddleTimeText() {
        return middleText;
    }

    public CharSequence getQuickAddEndTimeText() {
        return endText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setCrossDayText(String crossDayText) {
        this.crossDayText = crossDayText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public void setMiddleText(String middleText) {
        this.middleText = middleText;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }
}
