/*
 * Holds display data for one button-style row in a settings list: an icon resource, title,
 * subtitle, text color, style, click listener, checked flag and state. The
 * SettingsButtonStyleItemView bound through bindUi reads these through the getters. The setters
 * only change stored values, so the view shows new values after it refreshes, which release
 * triggers.
 */
package com.velrizo.setting.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.setting.widget.SettingsButtonStyleItemView;

public class SettingsButtonStyleItemViewModel implements IViewModel {

    private int iconRes;
    private String title;
    private String subtitle;
    private int textColor;
    /**
     * The initializer value 0 is always overwritten by the constructor.
     */
    private int style = 0;

    private View.OnClickListener clickListener;

    /**
     * False until setChecked is called; the constructor does not set it.
     */
    private boolean checked;
    
    private SettingsButtonStyleItemView view;

    /**
     * Stays -1 until setState is called; this class never reads it itself.
     */
    private int state=-1;

    @Override
    public void bindUi(IUI ui) {
        // The cast throws ClassCastException for any IUI that is not a
        // SettingsButtonStyleItemView.
        this.setView((SettingsButtonStyleItemView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public SettingsButtonStyleItemViewModel(int iconRes, String title, String subtitle,
                                            int textColor, int style,
                                            View.OnClickListener clickListener) {
        super();
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.textColor = textColor;
        this.style = style;
        this.clickListener = clickListener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setView(SettingsButtonStyleItemView view) {
        this.view = view;
    }

    public SettingsButtonStyleItemView getView() {
        return view;
    }

    @Override
    public void release() {
        if (view != null) view.onUiRefresh();
    }
}
