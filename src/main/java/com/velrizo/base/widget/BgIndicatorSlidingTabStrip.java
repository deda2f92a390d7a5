/*
 * Builds each tab of a PagerSlidingTabStrip as a single-line, centred text view wrapped in its own
 * FrameLayout. The text view carries the R.id.tab_text_view id, so lookups by that id reach the
 * text inside the wrapper. It also gets horizontal padding and a transparent ripple background.
 */
package com.velrizo.base.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.tab.PagerSlidingTabStrip;

public class BgIndicatorSlidingTabStrip extends PagerSlidingTabStrip {

    public BgIndicatorSlidingTabStrip(Context context) {
        super(context);
    }

    public BgIndicatorSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BgIndicatorSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createTabView(int position, String title, int tabType, LinearLayout tabLayout) {
        FrameLayout container = new FrameLayout(tabLayout.getContext());

        TextView textView = new AppCompatTextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setId(R.id.tab_text_view);
        // Titles too long for the tab are cut to one line ending in an ellipsis. Left padding is
        // 16dp and right padding 15.5dp, both converted to pixels; top and bottom keep the view's
        // default padding.
        textView.setPadding(UnitUtils.dipToPx(16), textView.getPaddingTop(),
                UnitUtils.dipToPx(15.5), textView.getPaddingBottom());
        textView.setBackgroundResource(R.drawable.ripple_bg_transparent_no_limit);

        container.addView(textView);
        return container;
    }
}
