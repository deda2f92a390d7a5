/*
 * Keeps the index of the edit button being dragged; the index is given at construction and can be
 * changed later through setIndex.
 */
package com.velrizo.calendar.vm;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.calendar.widget.DraggingEditButton;

/**
 * 日历正在拖动的编辑按钮ViewModel
 */
public class DraggingEditButtonViewModel extends IViewModelNoRefDefault<DraggingEditButton> {


    //按钮所在index
    private int index;

    public DraggingEditButtonViewModel(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
