/*
 * Describes a plus or minus tile in a member grid, pairing a Sign with the click listener the tile
 * runs.
 */
package com.velrizo.attendee.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

public class SignItemViewModel implements IViewModel {
    private Sign sign;
    private View.OnClickListener clickListener;

    public SignItemViewModel(Sign sign, View.OnClickListener clickListener) {
        this.sign = sign;
        this.clickListener = clickListener;
    }

    public Sign getSign() {
        return sign;
    }

    public void setSign(Sign sign) {
        this.sign = sign;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public enum Sign {
        PLUS, SUBTRACT
    }

    /**
     * Keeps no view reference: bindUi ignores its argument, getUi returns null and release does
     * nothing, so this model never refreshes a view itself.
     */
    @Override
    public void bindUi(IUI iUI) {

    }

    @Override
    public IUI getUi() {
        return null;
    }

    @Override
    public void release() {

    }
}
