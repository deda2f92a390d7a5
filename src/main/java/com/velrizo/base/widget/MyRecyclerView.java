/*
 * A RecyclerView with checks for whether the list is scrolled to its start or end, helpers to
 * scroll and jump, and listeners that are told about changes to translationY. The edge checks
 * honor reverseLayout: they switch first and last positions, and the bottom item becomes index 0
 * instead of count − 1. The edge checks cast the layout manager to LinearLayoutManager.
 */
package com.velrizo.base.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyRecyclerView extends RecyclerView {

    private static final String TAG = "xs[MyRecyclerView]";

    public MyRecyclerView(Context context) {
        super(context);
        init();
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }


    /**
     * only single line works
     *
     * @return is at top or not
     */
    public boolean isAtStart() {

        // No children means nothing is laid out, so this returns false even for an empty adapter.
        if (getChildCount() == 0) {
            return false;
        } else {
            // In a reversed layout the item shown at the top is the last position, so the last
            // fully visible position is checked in place of the first.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            final int firstVisible;
            if (!isReverseLayout()) {
                firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            } else {
                firstVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            }
            if (firstVisible != RecyclerView.NO_POSITION) {
                View topChild = getLayoutManager().findViewByPosition(firstVisible);
                if (topChild != null) {
                    final int top = topChild.getTop();
                    final int topMargin = ((ViewGroup.MarginLayoutParams) topChild.getLayoutParams()).topMargin;
                    // True only when the first adapter item is fully visible and its top, less its
                    // top margin, has not gone above the view. For example, top 8 and topMargin 8
                    // give 0 >= 0, which is true, while top 4 with the same margin gives −4, which
                    // is false.
                    return firstVisible == (!isReverseLayout() ? 0 : getAdapter().getItemCount() - 1)
                            && (top - topMargin) >= 0;
                }
            }

            return false;
        }
    }

    public boolean isAtEnd() {
        if (!isReverseLayout()) {
            return isAtBottom();
        } else {
            // In a reversed layout the list ends at its top edge, so reaching the end is the same
            // check as reaching the start.
            return isAtStart();
        }
    }

    /**
     * only single line works
     *
     * @return is at bottom or not
     */
    public boolean isAtBottom() {

        if (getChildCount() == 0) {
            return false;
        } else {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            final int lastVisible;
            if (!isReverseLayout()) {
                lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            } else {
                lastVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            }
            if (lastVisible != RecyclerView.NO_POSITION) {
                View bottomChild = getLayoutManager().findViewByPosition(lastVisible);
                if (bottomChild != null) {
                    // Offset of the item's bottom above the padded bottom edge. With height 1000,
                    // paddingBottom 20, child bottom 970 and bottomMargin 10, the result is 10 −
                    // 10 = 0, so the check passes.
                    int bottomOffset = getHeight() - getPaddingBottom() - bottomChild.getBottom();
                    final int bottomMargin = ((ViewGroup.MarginLayoutParams) bottomChild.getLayoutParams()).bottomMargin;
                    return lastVisible == getBottomItemIndex()
                            && (bottomOffset - bottomMargin) >= 0;
                }
            }

            return false;
        }
    }

    /**
     * Unlike isAtBottom, a bottom item that is only partly visible counts here.
     */
    public boolean isBottomItemVisible() {
        if (getChildCount() == 0) {
            return false;
        } else {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int lastVisibleItem;
            if (!isReverseLayout()) {
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            } else {
                lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
            }
            return lastVisibleItem == getBottomItemIndex();
        }
    }

    public int getBottomItemIndex() {
        return !isReverseLayout() ? getAdapter().getItemCount() - 1 : 0;
    }

    /**
     * Layout managers other than these two are treated as not reversed.
     */
    private boolean isReverseLayout() {
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager)getLayoutManager()).getReverseLayout();
        } else if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)getLayoutManager()).getReverseLayout();
        } else {
            return false;
        }
    }

    public void scrollToBottomIfNeeded() {
        if (!isAtEnd()) {
            scrollToBottom();
        }
    }


    /**
     * Created lazily on the first add. Null listeners are ignored, and adding the same listener
     * twice makes it fire twice.
     */
    private List<OnTranslateListener> translateListeners;

    public void addOnTranslateListener(OnTranslateListener listener) {
        if (listener != null) {
            if (translateListeners == null) {
                translateListeners = new ArrayList<>();
            }
            translateListeners.add(listener);
        }
    }

    public boolean removeOnTranslateListener(OnTranslateListener listener) {
        if (listener != null && translateListeners != null) {
            return translateListeners.remove(listener);
        }
        return false;
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        if (translateListeners != null) {
            for (OnTranslateListener listener : translateListeners) {
                // Only vertical translation is reported, so the X value passed is always 0.
                listener.onTranslate(0, translationY);
            }
        }
    }

    public interface OnTranslateListener {
        public void onTranslate(float translationX, float translationY);
    }

    public void scrollToTop() {
        if (getChildCount() > 0) {
            scrollToPosition(0);
        }
    }

    public void jumpToTop() {
        // Relies on the scroll being clamped where the content ends, so the huge negative delta
        // stops at the top.
        scrollBy(0, -Integer.MAX_VALUE);
    }

    public void scrollToBottom() {
        if (getChildCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    public void jumpToBottom() {
        scrollBy(0, Integer.MAX_VALUE);
    }

    /**
     * Adapter position of the first child that is attached at the moment, or NO_POSITION when
     * there are no children.
     */
    public int getFirstPosition() {
        if (getChildCount() < 1) {
            return RecyclerView.NO_POSITION;
        } else {
            return getChildAdapterPosition(getChildAt(0));
        }
    }

    public int getLastPosition() {
        if (getChildCount() < 1) {
            return RecyclerView.NO_POSITION;
        } else {
            return getChildAdapterPosition(getChildAt(getChildCount() - 1));
        }
    }
}
