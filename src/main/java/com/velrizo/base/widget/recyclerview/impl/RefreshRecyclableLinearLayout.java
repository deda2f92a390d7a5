/*
 * Lays out every adapter item as a direct child of a LinearLayout, driven by a RecyclerView
 * adapter but without RecyclerView's scrolling or recycling. setAdapter registers an observer, and
 * every one of its callbacks reruns updateViews. updateViews rebinds the existing children in
 * place when their count and view types still match the adapter. Otherwise it removes all children
 * and rebuilds them through getView, taking views first from scrapViews and recording each one in
 * activeViews. The two maps are swapped after each rebuild, and each child stores its
 * BaseViewHolder as a tag under R.id.tag_list_adapter_view_holder.
 */
package com.velrizo.base.widget.recyclerview.impl;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.widget.recyclerview.BaseViewHolder;
import com.velrizo.base.widget.recyclerview.IRefreshRecyclableViewGroup;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class RefreshRecyclableLinearLayout extends LinearLayout
                                        implements IRefreshRecyclableViewGroup {

    /**
     * Accessed from outside only through setAdapter, which keeps the observer registration in step
     * with this field.
     */
    RecyclerView.Adapter adapter;
    private final RecyclerViewDataObserver dataObserver = new RecyclerViewDataObserver();
    /**
     * Per view type, the views built by the previous rebuild, handed out as convertViews in the
     * next one; each view taken is removed from its list so it is used once.
     */
    private SparseArrayCompat<List<View>> scrapViews = new SparseArrayCompat<>();
    /**
     * Per view type, the views added during the current rebuild; after the swap it becomes the
     * next reuse pool.
     */
    private SparseArrayCompat<List<View>> activeViews = new SparseArrayCompat<>();

    public RefreshRecyclableLinearLayout(Context context) {
        super(context);
    }

    public RefreshRecyclableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshRecyclableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RefreshRecyclableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Null is accepted and simply empties the layout; any other adapter must be a
        // SingleTypeAdapter or MultiTypeAdapter.
        if (adapter != null && !(adapter instanceof SingleTypeAdapter)
                && !(adapter instanceof MultiTypeAdapter)) {
            throw new IllegalArgumentException();
        }
        // The old adapter is unregistered first so its later notifications no longer touch this
        // layout.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateViews();
    }

    private void updateViews() {
        // Fast path: no views are added or removed, and onBindViewHolder is rerun for each
        // position on its existing holder.
        if (canBindExistingChildren()) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                BaseViewHolder holder = (BaseViewHolder) child.getTag(R.id.tag_list_adapter_view_holder);
                adapter.onBindViewHolder(holder, i);
            }
        } else {
            removeAllViews();
            if (adapter != null) {
                if (activeViews == null) {
                    if (adapter instanceof SingleTypeAdapter) {
                        this.activeViews = new SparseArrayCompat<>(1);
                    } else {
                        this.activeViews = new SparseArrayCompat<>(((MultiTypeAdapter) adapter)
                                                                                    .getViewTypeCount());
                    }
                } else {
                    // After the last swap this map holds the pool from two rebuilds ago, so
                    // clearing drops views left unused; e.g. with three type-0 views pooled and
                    // two items shown, the third is held one more round and then released here.
                    for (int i = 0, viewTypeCount = this.activeViews.size();
                                                                        i < viewTypeCount; i++) {
                        this.activeViews.valueAt(i).clear();
                    }
                }

                // step2. construct
                for (int i = 0, c = adapter.getItemCount(); i < c; i++) {
                    int viewType = getItemViewType(i);

                    List<View> scrapView = scrapViews.get(viewType);
                    // Takes from the front of the pool for this type; an empty or absent pool
                    // makes getView create a new holder.
                    View convertView = scrapView == null || scrapView.isEmpty() ? null
                            : scrapView.remove(0);

                    View item = getView(i, convertView, this);
                    addView(item);

                    List<View> activeView = activeViews.get(viewType);
                    if (activeView == null) {
                        activeView = new ArrayList<>();
                        activeViews.put(viewType, activeView);
                    }
                    activeView.add(item);
                }

                // step3. swap active and scrap views for the next update
                SparseArrayCompat<List<View>> tmp = activeViews;
                // Example: a first rebuild with types 0,0,1 creates views a,b,c, leaves active as
                // {0:[a,b],1:[c]}, and this swap turns it into the pool for the next rebuild.
                this.activeViews = scrapViews;
                this.scrapViews = tmp;
            }
        }
    }

    private boolean canBindExistingChildren() {
        if (adapter == null) {
            return false;
        }
        int childCount = getChildCount();
        // A different item count forces a full rebuild, as does any child without a holder tag or
        // whose holder type differs from the adapter's type at that position.
        if (childCount != adapter.getItemCount()) {
            return false;
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            BaseViewHolder holder = (BaseViewHolder) child.getTag(R.id.tag_list_adapter_view_holder);
            if (holder == null) {
                return false;
            }
            int viewType = adapter.getItemViewType(i);
            if (holder.getViewType() != viewType) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds or reuses the view for one position: a null convertView gets a fresh holder from
     * onCreateViewHolder, otherwise the holder is read back from its tag; either way the holder is
     * bound to the position before the view is returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            int viewType = getItemViewType(position);
            holder = (BaseViewHolder) adapter.onCreateViewHolder(parent, viewType);
            convertView = holder.getItemView().getAndroidView();
            convertView.setTag(R.id.tag_list_adapter_view_holder, holder);

            // Recorded so canBindExistingChildren can compare it with the adapter on later
            // updates.
            holder.viewType = viewType;
        } else {
            holder = (BaseViewHolder) convertView.getTag(R.id.tag_list_adapter_view_holder);
        }
        adapter.onBindViewHolder(holder, position);
        return convertView;
    }

    private int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    /**
     * Ignores the positions and counts it receives; every change rebinds or rebuilds the whole
     * layout.
     */
    private class RecyclerViewDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            updateViews();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            updateViews();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateViews();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateViews();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            updateViews();
        }
    }
}
