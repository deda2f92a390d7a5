/*
 * Holds only the RecommendActTitleView passed to bindUi and returns it from getUi. bindUi casts,
 * so any other IUI throws ClassCastException, and release does nothing.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.moment.widget.RecommendActTitleView;

public class RecommendActTitleViewModel implements IViewModel {

    private RecommendActTitleView view;

    @Override
    public void bindUi(IUI iui) {
        setView((RecommendActTitleView) iui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void release() {

    }

    public void setView(RecommendActTitleView view) {
        this.view = view;
    }

    public RecommendActTitleView getView() {
        return view;
    }
}
