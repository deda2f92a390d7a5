/*
 * Map-based location picker model built on AMapViewModel. It offsets the map by 56dp converted to
 * pixels, does not locate the user on start, and lists the found places with PoiItemView rows.
 * Back handling for the list defaults to onBackPressed.
 */
package com.velrizo.editevent.vm;

import android.support.v7.widget.RecyclerView;

import com.velrizo.base.lbs.vm.AMapViewModel;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.editevent.view.PoiItemView;

public abstract class EditLocationFragmentVM extends AMapViewModel {
    private RecyclerView.Adapter adapter;

    public EditLocationFragmentVM() {
        mapConfig.setOffsetPx(UnitUtils.dipToPx(56.0));
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        if (adapter == null) {
            // Built on first use from poiItems, so getMapUi() must return a UI with its host
            // activity by then.
            adapter = new SingleTypeAdapter<>(getMapUi().getHostActivity(), poiItems, PoiItemView.class);
        }
        return adapter;
    }

    @Override
    protected boolean shouldLocateOnStart() {
        return false;
    }

    /**
     * Back handling while the place list is shown; by default the same as onBackPressed.
     */
    public boolean shouldShowList() {
        return onBackPressed();
    }
}
