/*
 * Holds the rows of a MomentTodayInfoListView as generic view models, so different row types can
 * share one list; the list is null until setItems is called.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.IViewModel;
import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.moment.widget.MomentTodayInfoListView;

import java.util.List;

public class MomentTodayInfoListViewModel extends
        IViewModelNoRefDefault<MomentTodayInfoListView> {
    private List<IViewModel> items;

    public List<IViewModel> getItems() {
        return items;
    }

    public void setItems(List<IViewModel> items) {
        this.items = items;
    }
}
