/*
 * Holds the rows of a bottom choice panel and a selected index, with no UI of its own: bindUi and
 * release do nothing and getUi returns null. addItem skips null, so callers can pass optional rows
 * without checking them.
 */
package com.velrizo.detail.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.vm.act.BottomChoicesPanel1ItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class BottomChoicePanel1VM implements IViewModel {

    private List<BottomChoicesPanel1ItemViewModel> items = new ArrayList<>();

    /**
     * Defaults to 0 and is not checked against the item count.
     */
    private int selectedIndex;

    @Override
    public void bindUi(IUI ui) {

    }

    @Override
    public IUI getUi() {
        return null;
    }

    @Override
    public void release() {

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Null rows are dropped, so getItemCount counts only the rows actually added.
     */
    public void addItem(BottomChoicesPanel1ItemViewModel vm) {
        if (vm != null)
            items.add(vm);
    }

    public BottomChoicesPanel1ItemViewModel getItem(int index) {
        return items.get(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
