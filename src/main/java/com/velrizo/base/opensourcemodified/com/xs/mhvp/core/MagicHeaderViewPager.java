package com.velrizo.base.opensourcemodified.com.xs.mhvp.core;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velrizo.base.widget.tab.PagerSlidingTabStrip;

/**
 * A ViewPager of scrolling lists under one shared header (header views plus a tabs area). The
 * current page's list scrolls the header up until only the tabs area is left below the top
 * offset; pulling the list down reports negative scrolls to the header scroll listener.
 */
public abstract class MagicHeaderViewPager extends FrameLayout implements OuterScroller {

    public interface OnHeaderScrollListener {
        void onHeaderScroll(int scrollY);
    }

    private final ViewPager viewPager;
    private final LinearLayout headerLayout;
    private int headerViewsHeight;
    private View tabsArea;
    private PagerSlidingTabStrip tabStrip;
    private int topOffset;
    private OnHeaderScrollListener headerScrollListener;
    // 各页列表最后报告的滚动距离
    private final SparseIntArray pageScrolls = new SparseIntArray();

    public MagicHeaderViewPager(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        initTabsArea(headerLayout);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The header follows the newly shown list.
                applyHeaderScroll(pageScrolls.get(position, 0));
            }
        });
    }

    /**
     * Adds the tabs area (with setTabsArea and setPagerSlidingTabStrip) to the header container.
     */
    protected abstract void initTabsArea(LinearLayout container);

    protected void setTabsArea(View tabsArea) {
        this.tabsArea = tabsArea;
    }

    protected void setPagerSlidingTabStrip(PagerSlidingTabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }

    // 在tab区域之上添加头部View
    public void addHeaderView(View headerView, int height) {
        headerLayout.addView(headerView, headerLayout.getChildCount() - (tabsArea == null ? 0 : 1),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        headerViewsHeight += height;
    }

    // 头部滚动后仍留在顶部之下的距离(例如标题栏的高度)
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        headerScrollListener = listener;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        if (adapter instanceof OuterPagerAdapter) {
            ((OuterPagerAdapter) adapter).setOuterScroller(this);
        }
        viewPager.setAdapter(adapter);
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
        }
    }

    private int getTabsAreaHeight() {
        if (tabsArea == null) {
            return 0;
        }
        ViewGroup.LayoutParams lp = tabsArea.getLayoutParams();
        return lp != null && lp.height > 0 ? lp.height : tabsArea.getHeight();
    }

    @Override
    public int getHeaderHeight() {
        return headerViewsHeight + getTabsAreaHeight();
    }

    @Override
    public void onInnerScroll(int pagePosition, int scrollY) {
        pageScrolls.put(pagePosition, scrollY);
        if (pagePosition == viewPager.getCurrentItem()) {
            applyHeaderScroll(scrollY);
        }
    }

    /**
     * Moves the header up by the scroll, at most until the tabs area reaches the top offset.
     */
    private void applyHeaderScroll(int scrollY) {
        int maxScroll = Math.max(0, headerViewsHeight - topOffset);
        int headerScroll = Math.min(scrollY, maxScroll);
        headerLayout.setTranslationY(-Math.max(0, headerScroll));
        if (headerScrollListener != null) {
            headerScrollListener.onHeaderScroll(headerScroll);
        }
    }
}
