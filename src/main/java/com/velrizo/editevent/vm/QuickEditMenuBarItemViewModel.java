/*
 * Carries the data for one menu-bar button: an icon supplied on demand, a click handler, an index,
 * a label and a pixel width that QuickEditMenuBarVM assigns.
 */
package com.velrizo.editevent.vm;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.velrizo.base.fp.Provider;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.editevent.widget.QuickEditMenuBarItemView;

public class QuickEditMenuBarItemViewModel extends IViewModelDefault<QuickEditMenuBarItemView> {

    private Provider<Drawable> icon;
    private int index;
    private View.OnClickListener clickListener;
    /**
     * QuickEditMenuBarVM sets this to an equal share of the bar's width on its first bind; it
     * stays 0 until then.
     */
    private int width;

    public QuickEditMenuBarItemViewModel(Provider<Drawable> icon, View.OnClickListener clickListener) {

        this.icon = icon;
        this.clickListener = clickListener;
    }

    public Drawable getDrawable() {
        // Calls the provider on every request instead of caching the drawable, so the result
        // follows whatever the provider returns at that moment.
        return icon.provide();
    }

    public Provider<Drawable> getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The word shown under the icon, since the icon alone says nothing. */
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
