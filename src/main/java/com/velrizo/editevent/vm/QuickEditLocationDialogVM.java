/*
 * Marks the map view model as shown in a dialog and gives its list an adapter from EmptyUtils.
 */
package com.velrizo.editevent.vm;

import android.support.v7.widget.RecyclerView;

import com.velrizo.base.lbs.vm.AMapViewModel;
import com.velrizo.base.utils.EmptyUtils;
import com.velrizo.editevent.widget.QuickEditLocationDialog;

public abstract class QuickEditLocationDialogVM extends AMapViewModel<QuickEditLocationDialog> {

    private RecyclerView.Adapter adapter;

    @Override
    protected boolean isInDialog() {
        return true;
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        // The adapter is created on the first request, and later calls return the same instance.
        if(adapter == null){
            adapter = EmptyUtils.createEmptyAdapter();
        }
        return adapter;
    }
}
