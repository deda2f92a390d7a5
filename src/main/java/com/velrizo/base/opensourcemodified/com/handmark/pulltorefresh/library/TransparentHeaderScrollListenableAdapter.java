/*
 * List adapter that keeps a transparent DividerViewModel with adjustable height at index 0; the
 * constructor registers the divider template and places the model, and notifyDataSetChanged places
 * it again before each refresh, so a refilled list still starts with it.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;

import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;

import java.util.List;
import java.util.Map;

/**
 * HeaderScrollListenableAdapter whose header is a transparent space of a set height kept as the
 * first item of the list, even after the list has been refilled.
 */
public class TransparentHeaderScrollListenableAdapter extends HeaderScrollListenableAdapter<DividerView> {
    private final DividerViewModel headerModel;

    public TransparentHeaderScrollListenableAdapter(Context context, List<IViewModel> dataList, Map templateMap) {
        // registerHeader runs inside the super call so the map already pairs DividerViewModel with
        // DividerView when the base adapter gets it; it changes the caller's own map.
        super(context, dataList, registerHeader(templateMap));
        headerModel = new DividerViewModel(0, Color.TRANSPARENT).setLayoutParamsClass(AbsListView.LayoutParams.class);
        ensureHeader();
    }

    private static Map registerHeader(Map templateMap) {
        templateMap.put(DividerViewModel.class, DividerView.class);
        return templateMap;
    }

    private void ensureHeader() {
        // Moves the header to the front when it is missing or elsewhere; removing it first keeps a
        // single copy.
        if (viewModels.indexOf(headerModel) != 0) {
            viewModels.remove(headerModel);
            viewModels.add(0, headerModel);
        }
    }

    // 透明头部的高度
    public void setHeaderHeight(int height) {
        headerModel.setHeight(height);
        notifyDataSetChanged();
    }

    @Override
    public IViewModel getHeaderModel() {
        return headerModel;
    }

    @Override
    public void notifyDataSetChanged() {
        ensureHeader();
        super.notifyDataSetChanged();
    }
}
