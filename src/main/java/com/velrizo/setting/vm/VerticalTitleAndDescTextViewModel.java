/*
 * Holds a title, a description, their two colors and a click listener for one
 * VerticalTitleAndDescTextView row. The three-argument constructor looks up default colors through
 * ResUtils and passes them to the five-argument constructor, so every field is assigned by both.
 * The setters replace stored values only.
 */
package com.velrizo.setting.vm;

import android.support.annotation.ColorInt;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.setting.widget.VerticalTitleAndDescTextView;

public class VerticalTitleAndDescTextViewModel extends IViewModelNoRefDefault<VerticalTitleAndDescTextView> {

    private CharSequence title;

    private CharSequence description;

    @ColorInt
    private int titleColor;

    @ColorInt
    private int descriptionColor;

    private View.OnClickListener clickListener;

    public VerticalTitleAndDescTextViewModel(CharSequence title, CharSequence description,
                                             View.OnClickListener clickListener) {
        // The default colors are looked up once, at construction time, so any later change to
        // those color resources does not reach this object.
        this(title, description,
             ResUtils.getColor(R.color.text_valid),
             ResUtils.getColor(R.color.text_desc_gray),
             clickListener);
    }

    /**
     * Colors are packed ARGB values, not resource ids. Pass already resolved colors, such as those
     * ResUtils.getColor returns.
     */
    public VerticalTitleAndDescTextViewModel(CharSequence title, CharSequence description,
                                             @ColorInt int titleColor, @ColorInt int descriptionColor,
                                             View.OnClickListener clickListener) {
        this.title = title;
        this.description = description;
        this.titleColor = titleColor;
        this.descriptionColor = descriptionColor;
        this.clickListener = clickListener;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    /**
     * Returns a packed ARGB color, not a resource id.
     */
    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Like the constructors, this expects a packed color, not a resource id.
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    /**
     * Also expects a packed color.
     */
    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
