package com.velrizo.base.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * BaseListView that knows how far it has scrolled and can pad its content with a footer (the
 * content auto-completion view) so that short content still fills the list, plus an offset.
 */
public class ScrollAwareListView extends BaseListView {
    // 各位置item的高度, 用于计算滚动距离
    private final SparseIntArray itemHeights = new SparseIntArray();
    private View autoCompletionView;
    private int autoCompletionOffset;

    public ScrollAwareListView(Context context) {
        super(context);
        init();
    }

    public ScrollAwareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollAwareListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        autoCompletionView = new View(getContext());
        autoCompletionView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                recordItemHeights();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getFooterViewsCount() == 0) {
            addFooterView(autoCompletionView, null, false);
        }
        super.setAdapter(adapter);
    }

    // 补全View的高度偏移
    public void setContentAutoCompletionViewOffset(int offset) {
        autoCompletionOffset = offset;
        requestLayout();
    }

    public void setContentAutoCompletionColor(int color) {
        autoCompletionView.setBackgroundColor(color);
    }

    private void recordItemHeights() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            itemHeights.put(first + i, getChildAt(i).getHeight());
        }
    }

    /**
     * How far the content has scrolled from its top, from the heights of the items seen so far.
     */
    public int getListViewScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        recordItemHeights();
        int first = getFirstVisiblePosition();
        int scrollY = getPaddingTop() - getChildAt(0).getTop();
        for (int i = 0; i < first; i++) {
            scrollY += itemHeights.get(i) + getDividerHeight();
        }
        return scrollY;
    }

    /**
     * Top of the item at the given data position (header views not counted) in this list: 0 once it
     * has scrolled out above, the list height while it is still below.
     */
    public int getItemOffset(int position) {
        int listPosition = position + getHeaderViewsCount();
        int first = getFirstVisiblePosition();
        if (listPosition < first) {
            return 0;
        }
        if (listPosition >= first + getChildCount()) {
            return getHeight();
        }
        return getChildAt(listPosition - first).getTop();
    }

    /**
     * While the whole content is on screen the footer takes the rest of the height, plus the
     * offset, so the content can always be scrolled as far as a full list.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int footerIndex = indexOfChild(autoCompletionView);
        if ((footerIndex != -1 && getFirstVisiblePosition() != 0) || getChildCount() == 0) {
            return;
        }
        int wanted = 0;
        if (footerIndex != -1) {
            int contentHeight = autoCompletionView.getTop() - getChildAt(0).getTop();
            wanted = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - contentHeight + autoCompletionOffset);
        }
        final AbsListView.LayoutParams lp = (AbsListView.LayoutParams) autoCompletionView.getLayoutParams();
        if (lp.height != wanted) {
            lp.height = wanted;
            post(new Runnable() {
                @Override
                public void run() {
                    autoCompletionView.setLayoutParams(lp);
                }
            });
        }
    }
}
