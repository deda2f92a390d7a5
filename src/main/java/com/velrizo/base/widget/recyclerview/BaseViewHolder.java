package com.velrizo.base.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

import com.velrizo.base.IView;

/**
 * Holds the IView created for one adapter item and the view type it was created for.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final IView itemIView;
    public int viewType;

    public BaseViewHolder(IView itemView, int viewType) {
        super(itemView.getAndroidView());
        this.itemIView = itemView;
        this.viewType = viewType;
    }

    public IView getItemView() {
        return itemIView;
    }

    public int getViewType() {
        return viewType;
    }
}
