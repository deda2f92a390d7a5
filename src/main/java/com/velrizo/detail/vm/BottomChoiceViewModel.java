/*
 * Holds an ordered list of choice items and the index of the chosen one, which defaults to 0 and
 * is never checked against the item count.
 */
package com.velrizo.detail.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.vm.BottomChoiceItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class BottomChoiceViewModel implements IViewModel {
    private List<BottomChoiceItemViewModel> items = new ArrayList<>();
    private int selectedIndex;
    public int getSelectedIndex() {
        return selectedIndex;
    }
    public void addItem(BottomChoiceItemViewModel item){
        // Null items are ignored, so positions count only the items that were actually added.
        if(item != null){
            items.add(item);
        }
    }
    public BottomChoiceItemViewModel getItem(int index){
        return items.get(index);
    }

    public int getItemCount(){
        return items.size();
    }

    public void setSelectedIndex(int a){
        selectedIndex = a;
    }
    /**
     * Binding, getUi and release do nothing here, and the model keeps no UI reference.
     */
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
}
