/*
 * Builds a horizontally scrolling row of tabs, one per page of the ViewPager's adapter, and keeps
 * it in step with that pager. setViewPager must be called first: it registers the page listener
 * and builds the tabs through notifyDataSetChanged, which reads the pager. As the pager scrolls,
 * the listener records the page and fraction, centres the matching tab and redraws, and onDraw
 * then places the indicator between that tab and the next. Selecting a page marks that tab and its
 * text view selected.
 */
package com.velrizo.base.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.UnitUtils;

/**
 * One tab per page of a ViewPager, in a horizontally scrollable row. Tapping a tab selects its
 * page; the selected tab is marked selected and underlined by an indicator that follows the
 * pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * An adapter implementing this gives each tab an icon.
     */
    public interface IconTabProvider {
        /**
         * Drawable resource id for the tab at that position, read once per tab when the tabs are
         * rebuilt and passed to createTabView; the default text tab does not use it.
         */
        int getPageIconResId(int position);
    }

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF666666;

    protected LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Page index and the fraction (0 to 1) it has scrolled towards the next page, as last reported
     * by the pager; onDraw reads both.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indicator thickness: 2 dp converted to pixels once per instance.
     */
    private final int indicatorHeight = UnitUtils.dipToPx(2.0);

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab row to at least the strip's width; setWillNotDraw(false)
        // is needed so onDraw runs and paints the indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(DEFAULT_INDICATOR_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        // Unregisters from the previous pager so it no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    // 根据adapter重建所有tab
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter there are zero tabs, so the row is only cleared.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            int iconRes = adapter instanceof IconTabProvider ? ((IconTabProvider) adapter).getPageIconResId(i) : 0;
            View tab = createTabView(i, title == null ? "" : title.toString(), iconRes, tabsContainer);
            // Copied into a final local so each click listener captures its own index rather than
            // the loop variable.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The rebuilt tabs start unselected, so the selection is restored from the pager's current
        // page.
        currentPosition = pager.getCurrentItem();
        updateSelection(currentPosition);
    }

    /**
     * Default tab: a centred text view with the id tab_text_view.
     */
    protected View createTabView(int position, String title, int iconResId, LinearLayout tabLayout) {
        TextView textView = new AppCompatTextView(getContext());
        textView.setId(R.id.tab_text_view);
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        setupTabView(textView);
        return textView;
    }

    // tab的通用设置
    protected void setupTabView(View tabView) {
        tabView.setFocusable(true);
    }

    // tab中的文字
    protected TextView findTabTextView(View tabView) {
        return tabView instanceof TextView ? (TextView) tabView : (TextView) tabView.findViewById(R.id.tab_text_view);
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Both the tab and the text view found in it are marked, so selector states on either
            // apply; a tab without a tab_text_view child gets only its own state.
            tab.setSelected(i == position);
            TextView textView = findTabTextView(tab);
            if (textView != null) {
                textView.setSelected(i == position);
            }
        }
    }

    private void scrollToChild(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the tab, shifted by how far the pager has moved towards the next page: a tab at
        // left 300 and width 100, with offset 0.5, in a strip 400 wide gives 300 + 50 - 150 = 200.
        int scrollX = tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2;
        // Negative targets near the first tabs are clamped to 0.
        scrollTo(Math.max(0, scrollX), 0);
    }

    /**
     * The indicator lies under the current tab and slides towards the next one with the pager.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tab at the recorded position, such as before any tabs exist, nothing is drawn.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Both edges move linearly towards the next tab's: with left 0, next left 100 and offset
        // 0.25, left becomes 25. On the last tab there is no next tab, so the indicator stays put.
        if (currentPositionOffset > 0f && next != null) {
            left = left + (next.getLeft() - left) * currentPositionOffset;
            right = right + (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        // Drawn along the bottom edge of the strip, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
