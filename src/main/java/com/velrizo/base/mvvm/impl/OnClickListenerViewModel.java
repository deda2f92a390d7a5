/*
 * View model that carries one click listener, set at construction and replaceable later; it
 * extends the raw IViewModelDefault, so its UI binding is untyped.
 */
package com.velrizo.base.mvvm.impl;

import android.view.View;

import com.velrizo.base.mvvm.IViewModelDefault;

public class OnClickListenerViewModel extends IViewModelDefault {

    private View.OnClickListener clickListener;
    public OnClickListenerViewModel(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
