package com.velrizo.base.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter for items of several view model classes. The map links each view model class
 * to the IView class that shows it; the view type of an item is the index of its view model class
 * among the map's keys.
 */
public class MultiTypeAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    private final List<T> items;
    private final Map viewModelViewMap;
    // view type -> view model class
    private final List<Class> viewModelClasses = new ArrayList<>();

    public MultiTypeAdapter(Context context, List<T> items, Map viewModelViewMap) {
        this.context = context;
        this.items = items;
        this.viewModelViewMap = viewModelViewMap;
        for (Object key : viewModelViewMap.keySet()) {
            viewModelClasses.add((Class) key);
        }
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    public int getViewTypeCount() {
        return viewModelClasses.size();
    }

    /**
     * The exact class is looked up first, then the first registered class the item is an instance
     * of.
     */
    @Override
    public int getItemViewType(int position) {
        return resolveViewType(viewModelClasses, items.get(position).getClass());
    }

    /**
     * Creates the item view for a view type, already inflated for the given parent.
     */
    public IView createView(int viewType, ViewGroup parent) {
        return instantiateView(context, (Class) viewModelViewMap.get(viewModelClasses.get(viewType)), parent);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(createView(viewType, parent), viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.getItemView().bindViewModel((IViewModel) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static int resolveViewType(List<Class> viewModelClasses, Class clazz) {
        int index = viewModelClasses.indexOf(clazz);
        if (index == -1) {
            for (int i = 0; i < viewModelClasses.size(); i++) {
                if (viewModelClasses.get(i).isAssignableFrom(clazz)) {
                    return i;
                }
            }
            throw new IllegalStateException("No view registered for " + clazz.getName());
        }
        return index;
    }

    /**
     * IView classes are built through their (Context) constructor, then createView.
     */
    public static IView instantiateView(Context context, Class viewClass, ViewGroup parent) {
        try {
            IView view = (IView) viewClass.getConstructor(Context.class).newInstance(context);
            return view.createView(context, parent);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + viewClass, e);
        }
    }
}
