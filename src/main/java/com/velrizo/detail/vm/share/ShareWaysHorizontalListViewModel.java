/*
 * Holds the list of ShareWayItemViewModel entries shown as a horizontal row of share options.
 * bindUi casts the IUI to ShareWaysHorizontalListView and passes it to bind, and getUi returns the
 * result of getView.
 */
package com.velrizo.detail.vm.share;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.widget.ShareWaysHorizontalListView;

import java.util.List;

public class ShareWaysHorizontalListViewModel implements IViewModel {
    private List<ShareWayItemViewModel> items;

    @Override
    public void bindUi(IUI ui){
        bind((ShareWaysHorizontalListView)ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public ShareWaysHorizontalListViewModel(List<ShareWayItemViewModel> items) {
        // Keeps the caller's list reference itself, so later changes to that list show through
        // getItems.
        this.items = items;
    }

    public List<ShareWayItemViewModel> getItems() {
        return items;
    }

    public void bind(ShareWaysHorizontalListView view){

    }

    public ShareWaysHorizontalListView getView(){
        return null;
    }

    @Override
    public void release() {

    }
}
