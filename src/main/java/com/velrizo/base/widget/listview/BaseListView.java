/*
 * ListView that registers one internal OnScrollListener at construction and fans each scroll
 * callback out. It calls the listener given through setOnScrollListener first, then those added
 * with addOnScrollListener in insertion order. setAdapter looks inside a HeaderViewListAdapter
 * wrapper to detach the previous ListMultiTypeAdapter before the new adapter is set, and attaches
 * the new one afterwards.
 */
package com.velrizo.base.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView that passes its scroll events to any number of listeners, and tells a
 * ListMultiTypeAdapter when it is set on or taken off the list.
 */
public class BaseListView extends ListView {
    private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Holds what callers pass to setOnScrollListener, because the framework slot is taken by the
     * fan-out listener installed in init.
     */
    private AbsListView.OnScrollListener outerScrollListener;

    public BaseListView(Context context) {
        super(context);
        init();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Calls super because the overridden setOnScrollListener only stores its argument and
        // would never register it with ListView.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
                // Iterates over a copy so a listener can add or remove listeners during the
                // callback without a ConcurrentModificationException.
                for (AbsListView.OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                for (AbsListView.OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        outerScrollListener = l;
    }

    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        // Adding the same listener twice is ignored, so each listener is called once per event.
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        // When headers or footers are present, ListView wraps the adapter, so the adapter set
        // earlier sits inside the wrapper.
        if (old instanceof HeaderViewListAdapter) {
            old = ((HeaderViewListAdapter) old).getWrappedAdapter();
        }
        if (old instanceof ListMultiTypeAdapter) {
            ((ListMultiTypeAdapter) old).detachListView(this);
        }
        super.setAdapter(adapter);
        // Tests the adapter as passed in, before any wrapping by super.setAdapter.
        if (adapter instanceof ListMultiTypeAdapter) {
            ((ListMultiTypeAdapter) adapter).attachListView(this);
        }
    }
}
