/*
 * Supplies pager fragments and ties each page's inner scroller to a shared outer scroller. The
 * subclass's getTitles array sets both the page count and the page titles. When
 * FragmentPagerAdapter creates or reuses a page, instantiateItem binds it to whatever
 * setOuterScroller last stored. Pages instantiated before setOuterScroller is called are bound
 * only when they are instantiated again.
 */
package com.velrizo.officialaccount.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.InnerScrollerContainer;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.OuterPagerAdapter;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.OuterScroller;
import com.velrizo.officialaccount.fragment.OfficialAccountActListFragment;

public abstract class OverScrollListPagerAdapter extends FragmentPagerAdapter implements OuterPagerAdapter {

    /**
     * Stays null until setOuterScroller runs, and while it is null pages are returned without
     * binding.
     */
    private OuterScroller outerScroller; // nullable


    @Override
    public Fragment getItem(final int position) {
        return createItemFragment(position);
    }

    @Override
    public final void setOuterScroller(OuterScroller outerScroller) {
        this.outerScroller = outerScroller;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        // The cast requires every fragment from getItem to implement InnerScrollerContainer, which
        // the default createItemFragment result does. This runs on each instantiation, including a
        // reused fragment, so the page is rebound with its current position.
        final InnerScrollerContainer scrollerContainer = (InnerScrollerContainer) super.instantiateItem(container, position);
        if (outerScroller != null) {
            scrollerContainer.bindOuterScroller(outerScroller, position);
        }
        return scrollerContainer;
    }

    public OverScrollListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        // Both this and getPageTitle read getTitles, so the array length fixes the page count and
        // every position must index into it.
        return getTitles().length;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return getTitles()[position];
    }

    /**
     * The position is unused here, so every page gets the same fragment type unless a subclass
     * overrides this.
     */
    public OfficialAccountActListFragment createItemFragment(int position) {
        return new OfficialAccountActListFragment();
    }

    protected abstract CharSequence[] getTitles();
}
