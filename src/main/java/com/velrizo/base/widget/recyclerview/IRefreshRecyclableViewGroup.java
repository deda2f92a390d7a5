package com.velrizo.base.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * A view group that shows the items of a RecyclerView adapter.
 */
public interface IRefreshRecyclableViewGroup {
    RecyclerView.Adapter getAdapter();

    void setAdapter(RecyclerView.Adapter adapter);
}
