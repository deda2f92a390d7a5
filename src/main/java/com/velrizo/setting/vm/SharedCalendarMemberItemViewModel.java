/*
 * Holds the data for one member row of a shared calendar list: a name, a title and subtitle typed
 * as CharSequence so styled text can be passed in, and a click listener. The class extends
 * IViewModelNoRefDefault with SharedCalendarMemberItemView as its type parameter and declares no
 * view field of its own. The setters only replace stored values.
 */
package com.velrizo.setting.vm;

import android.view.View;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.setting.widget.SharedCalendarMemberItemView;

public class SharedCalendarMemberItemViewModel
        extends IViewModelNoRefDefault<SharedCalendarMemberItemView> {

    private String name;

    /**
     * Because the type is CharSequence rather than String, spans such as colored or bold runs are
     * kept.
     */
    private CharSequence title;

    private CharSequence subtitle;

    private View.OnClickListener clickListener;

    public SharedCalendarMemberItemViewModel(String name, CharSequence title, CharSequence subtitle,
                                           View.OnClickListener clickListener) {
        super();
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.clickListener = clickListener;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
