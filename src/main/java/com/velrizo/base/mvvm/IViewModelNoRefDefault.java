/*
 * View model that never holds a UI: getUi always returns null, bindUi always throws
 * IllegalArgumentException, release does nothing.
 */
package com.velrizo.base.mvvm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

public class IViewModelNoRefDefault<T extends IUI> implements IViewModel<T> {
    @Override
    public T getUi() {
        return null;
    }

    @Override
    public void bindUi(T ui) {
        throw new IllegalArgumentException();
    }

    @Override
    public void release() {
    }
}
