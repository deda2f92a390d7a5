/*
 * Calendar list row model that marks occurrences of a search string in the start and end texts; it
 * reuses the adapter's binding and wraps only its two text getters.
 */
package com.velrizo.calendar.vm;

import android.support.annotation.NonNull;

import com.velrizo.base.utils.ViewUtils;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

public class CalendarListHighlightableItemVM extends CalendarListItemVMAdapter {
    private final String highlightText;

    protected CalendarListHighlightableItemVM(CalendarInstance instance, ZXDate zxDate, @NonNull String highlightText) {
        super(instance, zxDate);
        this.highlightText = highlightText;
    }

    @Override
    public CharSequence getStartText() {
        // Takes the instance text from the adapter and passes it, with the fixed highlight string,
        // to ViewUtils.highlightText; getEndText does the same.
        CharSequence startText = super.getStartText();
        return ViewUtils.highlightText(startText, highlightText);
    }

    @Override
    public CharSequence getEndText() {
        CharSequence endText = super.getEndText();
        return ViewUtils.highlightText(endText, highlightText);
    }
}
