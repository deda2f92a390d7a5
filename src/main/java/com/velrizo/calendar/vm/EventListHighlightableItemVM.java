/*
 * Wraps the list item model so title and subtitle come back with a search text marked inside them,
 * leaving every other field to EventListItemVMAdapter.
 */
package com.velrizo.calendar.vm;

import android.support.annotation.NonNull;

import com.velrizo.base.utils.ViewUtils;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

/**
 * 支持高亮的EventListItemVM
 */
public class EventListHighlightableItemVM extends EventListItemVMAdapter {
    private final String highlightText;

    protected EventListHighlightableItemVM(CalendarInstance instance, ZXDate date, @NonNull String highlightText) {
        super(instance, date);
        this.highlightText = highlightText;
    }

    /**
     * Takes the base title built from the instance and passes it, with highlightText, to
     * ViewUtils.highlightText; the subtitle below does the same.
     */
    @Override
    public CharSequence getTitle() {
        return ViewUtils.highlightText(super.getTitle(), highlightText);
    }

    @Override
    public CharSequence getSubtitle() {
        return ViewUtils.highlightText(super.getSubtitle(), highlightText);
    }
}
