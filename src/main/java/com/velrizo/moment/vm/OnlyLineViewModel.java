/*
 * Carries a fixed line height for an OnlyLineView row. getUi returns createView's result, which is
 * null here, and bindUi hands the cast view to onBindView, which is empty.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.moment.widget.OnlyLineView;

/**
 * Holds only a height. bindUi casts to OnlyLineView, so any other IUI throws ClassCastException.
 */
public class OnlyLineViewModel implements IViewModel {
    private int height;

    public OnlyLineViewModel(int height) {
        this.height = height;
    }

    /**
     * Read by whatever draws the line; the value never changes after construction.
     */
    public int getHeight() {
        return height;
    }

    @Override
    public void bindUi(IUI iui) {
        onBindView((OnlyLineView) iui);
    }

    @Override
    public IUI getUi() {
        return createView();
    }

    @Override
    public void release() {

    }

    public OnlyLineView createView() {
        return null;
    }

    public void onBindView(OnlyLineView onlyLineView) {

    }
}
