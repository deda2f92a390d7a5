/*
 * Adapter for a list of view models of mixed classes. The constructor copies the map's keys into a
 * list whose indices are the view types, and getItemViewType resolves an item's class against that
 * list through MultiTypeAdapter. getView reuses the IView stored in a recycled row's tag, or
 * builds one from the IView class the map gives for that type, then binds the item to it.
 */
package com.velrizo.base.widget.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ListView adapter for items of several view model classes; the map links each view model class to
 * the IView class that shows it. Item views are reused by type and rebound on every getView.
 */
public class ListMultiTypeAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private final Map viewModelViewMap;
    /**
     * Filled once in the constructor in the map's key iteration order. An index in this list is a
     * view type number.
     */
    private final List<Class> viewModelClasses = new ArrayList<>();

    public ListMultiTypeAdapter(Context context, List<T> items, Map viewModelViewMap) {
        this.context = context;
        this.items = items;
        this.viewModelViewMap = viewModelViewMap;
        for (Object key : viewModelViewMap.keySet()) {
            viewModelClasses.add((Class) key);
        }
    }

    // BaseListView.setAdapter时回调
    public void attachListView(BaseListView listView) {
    }

    public void detachListView(BaseListView listView) {
    }

    @Override
    public int getCount() {
        // A null item list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, because ListView rejects an adapter whose view type count is below 1, which
        // would happen with an empty map.
        return Math.max(1, viewModelClasses.size());
    }

    @Override
    public int getItemViewType(int position) {
        return MultiTypeAdapter.resolveViewType(viewModelClasses, getItem(position).getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The IView is kept in a tag on its Android view, so a recycled row gives back the same
        // IView. ListView only recycles a row into the same view type, so the IView matches the
        // item's class.
        IView itemView = convertView == null ? null : (IView) convertView.getTag(R.id.tag_list_adapter_view_holder);
        if (itemView == null) {
            Class viewClass = (Class) viewModelViewMap.get(viewModelClasses.get(getItemViewType(position)));
            itemView = MultiTypeAdapter.instantiateView(context, viewClass, parent);
            itemView.getAndroidView().setTag(R.id.tag_list_adapter_view_holder, itemView);
        }
        // New and reused rows are both bound here, so a row always shows the item at its current
        // position.
        itemView.bindViewModel((IViewModel) getItem(position));
        return itemView.getAndroidView();
    }
}
