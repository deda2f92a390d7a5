/*
 * View-model side: it binds to one UI, returns it, and releases on the main thread.
 */
package com.velrizo.base;

import android.support.annotation.MainThread;

public interface IViewModel<T extends IUI> {
    @MainThread
    void release();

    T getUi();

    void bindUi(T ui);
}
