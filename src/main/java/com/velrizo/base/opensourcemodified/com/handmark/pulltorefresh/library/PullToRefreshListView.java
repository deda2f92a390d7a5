/*
 * Pull-to-refresh container whose inner view is a ScrollAwareListView: createRefreshableView
 * supplies the inner view by delegating to createListView, so that factory is the one place to
 * change the list type.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.velrizo.base.widget.listview.ScrollAwareListView;

/**
 * Pull-to-refresh around a ScrollAwareListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    /**
     * Overriding this swaps in another list, and the return type keeps it a ScrollAwareListView.
     */
    protected ScrollAwareListView createListView(Context context, AttributeSet attrs) {
        return new ScrollAwareListView(context, attrs);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }
}
