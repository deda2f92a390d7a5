package com.velrizo.moment.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.moment.widget.OnlyLineView;

/**
 * Holds only a colour. bindUi casts to OnlyLineView, so any other IUI throws ClassCastException.
 */
public class OnlyLineViewModel implements IViewModel {
    private int lineColor;

    public OnlyLineViewModel(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineColor() {
        return lineColor;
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
