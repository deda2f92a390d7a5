/*
 * A thin subclass of BottomBarViewModel.ColorButtonItemVM whose constructors pass text, colors and
 * click listener straight to the parent.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.widget.bottombar.BottomBarViewModel;

public class ColorButtonViewModel extends BottomBarViewModel.ColorButtonItemVM {
    /**
     * Passes 0 as the normal text color; how 0 is drawn is left to the parent class.
     */
    public ColorButtonViewModel(CharSequence text, int normalBackgroundColor, View.OnClickListener clickListener) {
        this(text, normalBackgroundColor, 0, clickListener);
    }

    public ColorButtonViewModel(CharSequence text, int normalBackgroundColor, int normalTextColor, View.OnClickListener clickListener) {
        super(text, normalBackgroundColor, normalTextColor, clickListener);
    }
}
