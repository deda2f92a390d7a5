/*
 * Holds the data for one titled info row shown by a TextInfoPlainStyleView: a title plus either
 * text or a drawable, and a Style that says which of these the row shows or edits. The shorter
 * constructors all pass their values to the four-argument one, so defaults are set in one place.
 */
package com.velrizo.attendee.vm;

import android.graphics.drawable.Drawable;

import com.velrizo.attendee.widget.TextInfoPlainStyleView;
import com.velrizo.base.mvvm.IViewModelDefault;

public class GroupTextInfoViewModel extends IViewModelDefault<TextInfoPlainStyleView> {
    private String title;
    private String text;
    private Drawable drawable;
    private Style style;

    /**
     * Text-only row: drawable stays null and style is PLAIN_TEXT.
     */
    public GroupTextInfoViewModel(String title, String text) {
        this(title, text, null, Style.PLAIN_TEXT);
    }

    /**
     * Image-only row: text stays null and style is PLAIN_IMAGE, so a view reading getText on this
     * row gets null.
     */
    public GroupTextInfoViewModel(String title, Drawable drawable) {
        this(title, null, drawable, Style.PLAIN_IMAGE);
    }

    public GroupTextInfoViewModel(String title, String text, Style style) {
        this(title, text, null, style);
    }

    public GroupTextInfoViewModel(String title, String text, Drawable drawable, Style style) {
        this.title = title;
        this.text = text;
        this.drawable = drawable;
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public enum Style {
        PLAIN_TEXT, PLAIN_IMAGE, TITLE_EDITABLE, DESC_EDITABLE
    }
}
