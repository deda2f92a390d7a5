/*
 * A three-page PagerAdapter base class that makes paging look endless. The left, center and right
 * page wrappers are created once and then reused, and after each swipe the pager calls
 * shiftPagesLeft or shiftPagesRight to rotate the content views among them. Subclasses supply each
 * page's view and the date and refresh hooks that the pager invokes.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class InfinitePagerAdapter extends PagerAdapter {

    /**
     * Rotation codes the pager picks from the settled page position; ROTATE_NONE means the center
     * page was kept.
     */
    public static final int ROTATE_NONE = -999;
    /**
     * 前进
     */
    public static final int ROTATE_FORWARD = 0;
    /**
     * 后退
     */
    public static final int ROTATE_BACKWARD = 1;

    private static final int PAGE_COUNT = 3;

    protected Context context;

    private final boolean isLooping = false;

    public static final int PAGE_POSITION_LEFT = 0;
    public static final int PAGE_POSITION_CENTER = 1;
    public static final int PAGE_POSITION_RIGHT = 2;

    public InfinitePagerAdapter(Context ctx) {
        this.context = ctx;
        // Filled lazily by instantiateItem; an entry stays null until the pager first asks for
        // that position.
        this.pages = new InfinitePageView[PAGE_COUNT];
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // A page wrapper, with content from createPageView, is built only on the first request;
        // later requests reattach the cached wrapper.
        InfinitePageView page = pages[position];
        if (page == null) {
            page = new InfinitePageView(context);
            View v = createPageView(container, position);
            page.setContent(v);

            pages[position] = page;
        }
        container.addView(page.getContainer());
        return page;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the container; the wrapper and its content stay cached in pages for reuse.
        container.removeView(((InfinitePageView) object).getContainer());
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((InfinitePageView) object).getContainer();
    }

    private InfinitePageView[] pages;

    public View getPageAt(int offset) {
        // Maps offsets -1, 0 and 1 to the left, center and right pages; any other offset returns
        // null.
        return (offset >= -1 && offset <= 1) ? getPageContent(offset + 1) : null;
    }

    public View getPageContent(int i) {
        return ((pages[i] == null) ? null : pages[i].getContent());
    }

    @Deprecated
    public View getLeftPage() { return getPageContent(PAGE_POSITION_LEFT); }
    
    @Deprecated
    public View getCenterPage() { return getPageContent(PAGE_POSITION_CENTER); }
    
    @Deprecated
    public View getRightPage() { return getPageContent(PAGE_POSITION_RIGHT); }

    /**
     * Content moves one slot left, from center to left and from right to center, and the old left
     * content wraps round to the right. Each container is emptied before its content is added
     * elsewhere, because an Android view can have only one parent. All three pages must already
     * exist.
     */
    protected void shiftPagesLeft() {
        pages[PAGE_POSITION_LEFT].clearContent();
        View t = pages[PAGE_POSITION_LEFT].getContent();

        pages[PAGE_POSITION_CENTER].clearContent();
        pages[PAGE_POSITION_LEFT].setContent(pages[PAGE_POSITION_CENTER].getContent());

        pages[PAGE_POSITION_RIGHT].clearContent();
        pages[PAGE_POSITION_CENTER].setContent(pages[PAGE_POSITION_RIGHT].getContent());
        pages[PAGE_POSITION_RIGHT].setContent(t);

    }

    /**
     * Mirror of shiftPagesLeft: the left content moves to center, the center content to right, and
     * the old right content wraps round to the left.
     */
    protected void shiftPagesRight() {

        pages[PAGE_POSITION_RIGHT].clearContent();
        View t = pages[PAGE_POSITION_RIGHT].getContent();

        pages[PAGE_POSITION_CENTER].clearContent();
        pages[PAGE_POSITION_RIGHT].setContent(pages[PAGE_POSITION_CENTER].getContent());

        pages[PAGE_POSITION_LEFT].clearContent();
        pages[PAGE_POSITION_CENTER].setContent(pages[PAGE_POSITION_LEFT].getContent());
        pages[PAGE_POSITION_LEFT].setContent(t);

    }

    public abstract void refreshPages();

    public abstract View createPageView(ViewGroup container, int position);

    public abstract void resetPageDates();

    public abstract void refreshCenterPage();

    public abstract void resetCenterPageDate();

    public abstract void resetLeftPageDate();

    public abstract void resetRightPageDate();

    public abstract void onRotateForward();

    public abstract void onRotateBackward();

    @Retention(RetentionPolicy.SOURCE)
    public @interface PagePositionPosition {}
}
