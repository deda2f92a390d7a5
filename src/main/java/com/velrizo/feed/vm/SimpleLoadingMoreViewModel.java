/*
 * View model that only holds an integer loading-more state, starting at 0, with a getter and
 * setter. getUi returns getLoadingView's result, which is always null, and bindUi and release do
 * nothing.
 */
package com.velrizo.feed.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;

public class SimpleLoadingMoreViewModel implements IViewModel {

    private int loadingMoreState = 0;

    @Deprecated
    public IView getLoadingView() {
        return null;
    }

    @Override
    public IUI getUi() {
        return getLoadingView();
    }

    @Override
    @Deprecated
    public void bindUi(IUI v) {
    }

    @Override
    @Deprecated
    public void release() {
    }

    public int getLoadingMoreState() {
        return loadingMoreState;
    }

    public void setLoadingMoreState(int loadingMoreState) {
        this.loadingMoreState = loadingMoreState;
    }
}
