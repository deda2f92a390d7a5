/*
 * Holds the data for a bottom cancel button: display text, an icon and a label resource id, an
 * enabled flag and a click handler, each readable and replaceable through getters and setters. Its
 * IViewModel methods forward to createButton and bindButton, which are the BottomButton-typed
 * hooks.
 */
package com.velrizo.setting.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.setting.widget.BottomButton;

public class BottomCancelButtonViewModel implements IViewModel{

    private String text;
    private int iconResId;
    private int labelResId;
    /**
     * Starts true; only the five-argument constructor or setEnabled can turn it off.
     */
    private boolean enabled = true;
    private View.OnClickListener clickListener;

    public BottomCancelButtonViewModel(String text, int iconResId, int labelResId, View.OnClickListener clickListener) {
        this.text = text;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
        this.clickListener = clickListener;
    }

    public BottomCancelButtonViewModel(String text, int iconResId, int labelResId, boolean enabled, View.OnClickListener clickListener) {
        this.text = text;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
        this.enabled = enabled;
        this.clickListener = clickListener;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public void setLabelResId(int labelResId) {
        this.labelResId = labelResId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public BottomButton createButton(){
        return null;
    }

    public void bindButton(BottomButton iui){}

    @Override
    public void bind(IUI iui) {
        bindButton((BottomButton) iui);
    }

    @Override
    public IUI createUI(){
        return createButton();
    }

    @Override
    public void release() {

    }
}
