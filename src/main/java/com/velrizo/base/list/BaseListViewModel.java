/*
 * Base for list view models that own the item list and a lazily created RecyclerView adapter, and
 * drive a ListUI. Attaching a UI through setListUi lets getAdapter build the adapter from the UI's
 * activity and register an observer; every structural adapter change then runs onContentChanged,
 * which tells the UI to hide its alternate view when items exist and show it when none do. The
 * item helpers change the list and send matching adapter notifications only while the UI is
 * attached and ready. Subclasses supply the adapter, top bar and resume handling, and may override
 * the refresh, colour, bottom-bar and back-press hooks.
 */
package com.velrizo.base.list;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.base.widget.topbar.TopBarViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseListViewModel<T extends ListUI, K extends RecyclerView.Adapter> implements IViewModel {

    /**
     * isSynchronized is called while this field initializes, before any subclass constructor body
     * runs, so an override must return a value that does not depend on subclass fields.
     */
    protected final List<IViewModel> items = !isSynchronized() ? new ArrayList<IViewModel>() : Collections.synchronizedList(new ArrayList<IViewModel>());
    protected K adapter;
    protected T listUi;
    protected TopBarViewModel topBarViewModel;

    /**
     * Static, so it is built once at class initialization and shared by every instance as the
     * default swipe-refresh colour scheme.
     */
    private static final int[] colorPalette = new int[]{
            ResUtils.getColor(R.color.event_type_blue),
            ResUtils.getColor(R.color.event_type_orange),
            ResUtils.getColor(R.color.event_type_green_1),
            ResUtils.getColor(R.color.event_type_purple_1),
            ResUtils.getColor(R.color.event_type_red),
            ResUtils.getColor(R.color.event_type_cyan),
            ResUtils.getColor(R.color.event_type_yellow),
            ResUtils.getColor(R.color.event_type_green_2),
            ResUtils.getColor(R.color.event_type_purple_2),
            ResUtils.getColor(R.color.event_type_wine_red),
    };

    @SuppressWarnings("unchecked")
    @Override
    @CallSuper
    public void bindUi(IUI ui) {
        setListUi((T) ui);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CallSuper
    public IUI getUi() {
        return getListUi();
    }

    protected boolean isUiAttached() {
        return getListUi() != null && getListUi().isActivityReady();
    }

    public boolean consumeBackPress() {
        return false;
    }

    public void setTopBarViewModel(TopBarViewModel topBarVm) {
        topBarViewModel = topBarVm;
    }

    public BottomBarViewModel getBottomBarViewModel() {
        return null;
    }

    public void onRelease() {
    }

    @Override
    public void release() {
        if (getAdapter() != null)
            getAdapter().notifyDataSetChanged();
    }

    @CallSuper
    public T getListUi() {
        return listUi;
    }

    @CallSuper
    public void setListUi(T listUi) {
        T oldUi = this.listUi;
        this.listUi = listUi;
        // Only the first attach from null to a UI runs onContentChanged, syncing the alternate
        // view; replacing one UI with another or setting null does not.
        if (oldUi == null && listUi != null) {
            onContentChanged();
        }
    }

    public abstract void onResume();

    public Integer getBackgroundColor() {
        return null;
    }

    public IView createView(Activity act) {
        return null;
    }

    protected int removeItem(IViewModel item) {
        int index;
        // Returns the removed position, or -1 when the item is absent, in which case nothing is
        // removed or notified.
        if ((index = items.indexOf(item)) != -1) {
            items.remove(index);
            if (isUiAttached())
                getAdapter().notifyItemRemoved(index);
        }
        return index;
    }

    protected void insertItem(int index, IViewModel item) {
        items.add(index, item);
        if (isUiAttached())
            getAdapter().notifyItemInserted(index);
    }

    protected void addItem(IViewModel item) {
        // Read before adding, so with three items the new one is announced at position 3.
        int position = items.size();
        items.add(item);
        if (isUiAttached())
            getAdapter().notifyItemInserted(position);
    }

    protected void addItems(List<? extends IViewModel> items) {
        insertItems(this.items.size(), items);
    }

    protected void insertItems(int index, List<? extends IViewModel> items) {
        // Null or empty input is ignored; otherwise inserting two items at index 1 announces the
        // range starting at 1 with count 2.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(index, items);
            if (isUiAttached())
                getAdapter().notifyItemRangeInserted(index, items.size());
        }
    }

    protected abstract K createAdapter(Activity act);

    public abstract TopBarViewModel createTopBarViewModel();

    @CallSuper
    private void registerAdapterObserver() {
        // Full refreshes and range inserts, removals and moves all route to onContentChanged;
        // item-change notifications are not overridden and do not.
        getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                onContentChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                onContentChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                onContentChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                onContentChanged();
            }
        });
    }

    public K getAdapter() {
        // Created on first request, and only once a UI is attached, using the UI's activity, with
        // its observer registered alongside; with no UI this returns null.
        if (adapter == null && getListUi() != null) {
            adapter = createAdapter(getListUi().getActivity2());
            registerAdapterObserver();
        }
        return adapter;
    }

    @CallSuper
    protected void onContentChanged() {
        updateUiState();
    }

    private void updateUiState() {
        // Does nothing unless the UI is attached and ready and an adapter exists; then any count
        // above zero hides the alternate view and zero shows it.
        if (isUiAttached() && getAdapter() != null) {
            if (getAdapter().getItemCount() > 0)
                getListUi().hideView();
            else
                getListUi().showView();
        }
    }

    protected boolean isSynchronized() {
        return false;
    }

    public Activity getHostActivity() {
        return getListUi() == null ? null : getListUi().getActivity2();
    }

    public boolean isSwipeRefreshEnabled() {
        return false;
    }

    public SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return null;
    }

    public boolean isRefreshing() {
        return false;
    }

    public int[] getColorPalette() {
        return colorPalette;
    }

}
