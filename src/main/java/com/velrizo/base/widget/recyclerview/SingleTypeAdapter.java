/*
 * Adapts a list to a RecyclerView where every item is shown by the same IView class: holders get
 * their view from MultiTypeAdapter.instantiateView, and binding casts the item at its position to
 * IViewModel and passes it to that view.
 */
package com.velrizo.base.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velrizo.base.IViewModel;

import java.util.List;

/**
 * RecyclerView adapter whose items are all shown by one IView class.
 */
public class SingleTypeAdapter<T, U> extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    private final List<T> items;
    private final Class<U> viewClass;

    public SingleTypeAdapter(Context context, List<T> items, Class<U> viewClass) {
        this.context = context;
        this.items = items;
        this.viewClass = viewClass;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is stored in the holder unchanged; with no getItemViewType override it is
        // always 0.
        return new BaseViewHolder(MultiTypeAdapter.instantiateView(context, viewClass, parent), viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.getItemView().bindViewModel((IViewModel) items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items == null ? 0 : items.size();
    }
}
