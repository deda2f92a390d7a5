/*
 * View model that keeps the UI given to bindUi; getUi returns null until then, and release
 * refreshes the bound UI without unbinding it.
 */
package com.velrizo.base.mvvm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

public class IViewModelDefault<T extends IUI> implements IViewModel<T> {
    protected T ui;

    @Override
    public T getUi() {
        return ui;
    }

    @Override
    public void bindUi(T ui) {
        this.ui = ui;
    }

    @Override
    public void release() {
        if (ui != null) {
            ui.onUiRefresh();
        }
    }
}
