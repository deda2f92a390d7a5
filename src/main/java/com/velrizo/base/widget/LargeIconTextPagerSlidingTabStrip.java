/*
 * A tab strip whose tabs are inflated from a large icon-and-text layout in place of the parent
 * class's default tab view.
 */
package com.velrizo.base.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.widget.tab.PagerSlidingTabStrip;

public class LargeIconTextPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public LargeIconTextPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public LargeIconTextPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeIconTextPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createTabView(int position, String title, @DrawableRes int iconRes, LinearLayout parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_tab_item_large_icon_text, parent, false);
        setupTabView(view);

        TextView textView = findTabTextView(view);

        // An iconRes of 0 means no icon, so the icon view keeps the background from the layout.
        if (iconRes > 0) {
            View vIcon = view.findViewById(R.id.v_icon);
            vIcon.setBackgroundResource(iconRes);
        }

        // The title is set only when findTabTextView finds a text view in the inflated layout.
        if (textView != null) {
            textView.setText(title);
        }
        return view;
    }


}
