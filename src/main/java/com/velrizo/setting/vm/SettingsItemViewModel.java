/*
 * Holds the content of one settings list row: a title, an optional subtitle with its own color, a
 * description color, an icon, a click listener and an enabled flag. One constructor builds a
 * title-only row and the other a row with a subtitle. The bound SettingsItemView reads the values
 * through the getters, and release asks it to refresh.
 */
package com.velrizo.setting.vm;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.setting.widget.SettingsItemView;

public class SettingsItemViewModel implements IViewModel {
    
    private String title = null;
    private String subtitle = null;
    @ColorInt
    private int descColor = ResUtils.getColor(R.color.text_desc_gray);
    @DrawableRes
    private int iconRes = 0;
    private View.OnClickListener clickListener = null;

    /**
     * The title-only constructor leaves this at 0.
     */
    private int subtitleColor = 0;
    
    /**
     * Starts true, and neither constructor changes it; only setEnabled does.
     */
    private boolean enabled = true;
    
    private SettingsItemView view;
    
    @Override
    public void bindUi(IUI ui) {
        // The cast throws ClassCastException for any IUI that is not a SettingsItemView.
        this.setView((SettingsItemView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public SettingsItemViewModel(@DrawableRes int iconRes, String title, View.OnClickListener clickListener) {
        super();
        this.iconRes = iconRes;
        this.title = title;
        this.clickListener = clickListener;
    }
    
    /**
     * clickListener may be null here, for a row that cannot be clicked.
     */
    public SettingsItemViewModel(@DrawableRes int iconRes, String title, String subtitle, int subtitleColor,
                                 @Nullable View.OnClickListener clickListener) {
        super();
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.subtitleColor = subtitleColor;
        this.clickListener = clickListener;
    }

    @Override
    public void release() {
        if (view != null) view.onUiRefresh();
    }

    public int getDescColor() {
        return descColor;
    }

    public void setDescColor(@ColorInt int descColor) {
        this.descColor = descColor;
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

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setView(SettingsItemView view) {
        this.view = view;
    }

    public SettingsItemView getView() {
        return view;
    }
}
