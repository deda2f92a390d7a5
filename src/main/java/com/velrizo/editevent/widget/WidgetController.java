/*
 * Static helpers that measure a view's natural size and give a view new margins. The measure
 * methods call measure with UNSPECIFIED specs and read back the measured value. The margin setters
 * build MarginLayoutParams from the view's current params, set the margins, and install the result
 * wrapped in RelativeLayout or FrameLayout params.
 */
package com.velrizo.editevent.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class WidgetController {
    public static int measureWidth(View view) {
        // The zero size is ignored under UNSPECIFIED, so the width returned is what the view asks
        // for with no parent limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public static int measureHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static void setRelativeLeftMargin(RelativeLayout container, View view, int leftMargin) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // The right margin is the layout width plus the left margin, so a width of 100 and a left
        // margin of 20 give a right margin of 120.
        lp.setMargins(leftMargin, lp.topMargin, lp.width + leftMargin, lp.bottomMargin);
        view.setLayoutParams(new RelativeLayout.LayoutParams(lp));
    }

    public static void setFrameLeftMargin(FrameLayout container, View view, int leftMargin) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        lp.setMargins(leftMargin, lp.topMargin, lp.width + leftMargin, lp.bottomMargin);
        view.setLayoutParams(new FrameLayout.LayoutParams(lp));
    }

    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // Works like the left-margin helpers but vertically: the bottom margin is the layout
        // height plus the top margin.
        lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.height + topMargin);
        view.setLayoutParams(new RelativeLayout.LayoutParams(lp));
    }

    public static void setLeftTopMargins(View view, int leftMargin, int topMargin) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // Applies both rules at once, deriving right and bottom margins from width and height.
        lp.setMargins(leftMargin, topMargin, lp.width + leftMargin, lp.height + topMargin);
        view.setLayoutParams(new RelativeLayout.LayoutParams(lp));
    }
}
