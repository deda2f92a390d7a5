/*
 * Holds the values for a bottom button: text, icon and label resource ids, an enabled flag and a
 * click listener. The two constructors differ only in the enabled flag, which the four-argument
 * one leaves at true. bindUi casts the UI to BottomButton and forwards it to bindButton. getUi
 * returns the result of createView rather than a stored view.
 */
package com.velrizo.setting.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.setting.widget.BottomButton;

public class BottomButtonViewModel implements IViewModel {

    private String text;
    private int iconRes;
    private int labelRes;
    /**
     * Stays true unless the five-argument constructor or setEnabled changes it.
     */
    private boolean enabled = true;
    private View.OnClickListener clickListener;

    public BottomButtonViewModel(String text, int iconRes, int labelRes, View.OnClickListener clickListener) {
        this.text = text;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.clickListener = clickListener;
    }

    public BottomButtonViewModel(String text, int iconRes, int labelRes, boolean enabled, View.OnClickListener clickListener) {
        this.text = text;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.enabled = enabled;
        this.clickListener = clickListener;
    }

    @Override
    public void bindUi(IUI ui) {
        bindButton((BottomButton) ui);
    }

    /**
     * No view is kept in a field; each call delegates to createView.
     */
    @Override
    public IUI getUi() {
        return createView();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public void setLabelRes(int labelRes) {
        this.labelRes = labelRes;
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

    @Override
    public void release() {
    }

    public BottomButton createView() {
        return null;
    }

    public void bindButton(BottomButton button) {
    }
}
