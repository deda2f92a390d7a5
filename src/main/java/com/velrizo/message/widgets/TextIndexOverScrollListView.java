/*
 * Extends an over-scroll list so that, while the user drags or flings, an external TextView shows
 * an index label for the first visible row, fetched from a listener, and is hidden once scrolling
 * goes idle. An internal scroll listener tracks the scrolling state and updates the label. Every
 * constructor installs it, and it stays in place when callers set their own listener, because that
 * listener is wrapped so both receive each event, the caller's first.
 */
package com.velrizo.message.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

public class TextIndexOverScrollListView extends OverScrollListView {
    private OnScrollTextIndexChangedListener indexListener;
    private TextView indexTextView;
    private boolean isScrolling;

    /**
     * Calls the superclass setter directly to skip the wrapping override below.
     */
    private void installScrollListener() {
        super.setOnScrollListener(this.innerScrollListener);
    }

    public TextIndexOverScrollListView(Context context) {
        super(context);
        // Must follow super() because innerScrollListener is assigned by its field initializer
        // only after the superclass constructor returns.
        this.installScrollListener();
    }

    public TextIndexOverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.installScrollListener();
    }

    public TextIndexOverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.installScrollListener();
    }

    private AbsListView.OnScrollListener innerScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    isScrolling = false;
                    if (indexTextView != null) {
                        // INVISIBLE keeps the label's layout space while hiding it.
                        indexTextView.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                    isScrolling = true;
                    break;
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            if (indexTextView == null) {
                return;
            }

            boolean hasIndexShown = false;

            // i is the first visible position and i1 the visible row count; for example, while
            // flinging with rows 40 to 47 on screen the label shows getIndexText(40). Not
            // scrolling, no visible rows or a missing listener hide the label.
            if (isScrolling && i1 > 0 && indexListener != null) {
                indexTextView.setVisibility(View.VISIBLE);
                indexTextView.setText(indexListener.getIndexText(i));
                hasIndexShown = true;
            }

            if (!hasIndexShown) {
                indexTextView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Lets the next onScroll show the label without a touch or fling state change; an idle state
     * clears it again.
     */
    public void markScrolling() {
        this.isScrolling = true;
    }

    public void setIndexTextView(TextView indexTextView) {
        this.indexTextView = indexTextView;
    }

    public OnScrollTextIndexChangedListener getOnScrollTextIndexChangedListener() {
        return indexListener;
    }

    public void setOnScrollTextIndexChangedListener(OnScrollTextIndexChangedListener indexListener) {
        this.indexListener = indexListener;
    }

    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        // Each call replaces the previous wrapper, so only the latest caller listener is kept;
        // passing null leaves just the internal listener.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
                innerScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                innerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public interface OnScrollTextIndexChangedListener {
        String getIndexText(int firstPos);
    }

}
