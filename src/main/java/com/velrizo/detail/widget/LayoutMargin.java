/*
 * Reads and writes the top and bottom margins of one view. Its layout params must be
 * FrameLayout.LayoutParams, or every method throws ClassCastException. Setters write the field and
 * then reassign the params so the change applies in the next layout.
 */
package com.velrizo.detail.widget;

import android.view.View;
import android.widget.FrameLayout;

public class LayoutMargin {
    private View view;

    public LayoutMargin(View view) {
        this.view = view;
    }

    public void setTopMargin(int topMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);
    }

    public int getTopMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return layoutParams.topMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        view.setLayoutParams(layoutParams);
    }

    public int getBottomMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        return layoutParams.bottomMargin;
    }

}
