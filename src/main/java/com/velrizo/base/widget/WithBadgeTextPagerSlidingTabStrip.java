/*
 * Tab strip whose tabs come from a layout with a badge text view, with a count badge per tab.
 * createTabView builds each tab and sets its title; setBadgeCounts walks the counts by index
 * against the tab container's children, hiding badges for counts below 1 and showing a clamped
 * number otherwise.
 */
package com.velrizo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.tab.PagerSlidingTabStrip;

/**
 * 带有Badge文本的Tab
 */
public class WithBadgeTextPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public WithBadgeTextPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public WithBadgeTextPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WithBadgeTextPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createTabView(int position, String tabTitle, int iconResId, LinearLayout root) {
        // Not attached here; the tab view is returned for the strip to add.
        View retView = LayoutInflater.from(getContext()).inflate(R.layout.widget_tab_item_with_badge_text, root, false);

        setupTabView(retView);

        TextView tabText = findTabTextView(retView);
        if (tabText != null) {
            tabText.setText(tabTitle);
        }
        return retView;
    }

    private static TextView getBadgeView(View tabView) {
        // The badge view is cached in the tab's tag under its own ID, so findViewById runs once
        // per tab; a missing badge caches null and is searched again next time.
        TextView textView = (TextView) tabView.getTag(R.id.tv_badge_value);
        if (textView == null) {
            textView = (TextView) tabView.findViewById(R.id.tv_badge_value);
            tabView.setTag(R.id.tv_badge_value, textView);
        }
        return textView;
    }

    public void setBadgeCounts(int[] counts) {
        // Counts are matched to tabs by position, so the array must not be longer than the tab
        // count, since getChildAt returns null past the end.
        for (int i = 0; i < counts.length; i++) {
            View tabView = tabsContainer.getChildAt(i);
            final TextView counter = getBadgeView(tabView);
            if (counter == null) {
                continue;
            }
            // Zero and negative counts hide the badge, e.g. {3, 0} shows 3 on the first tab and
            // hides the second badge.
            if (counts[i] < 1) {
                ViewUtils.setVisibilityIfChanged(counter, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(counter, View.VISIBLE);
                ViewUtils.setTextIfChanged(counter, String.valueOf(ViewUtils.clampCount(counts[i])));
            }
        }
    }
}
