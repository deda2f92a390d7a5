/*
 * UI side of a view-model pair; both methods are marked for the main thread.
 */
package com.velrizo.base;

import android.support.annotation.MainThread;

public interface IUI<T extends IViewModel> {
    @MainThread
    void bindViewModel(T viewModel);

    @MainThread
    void onUiRefresh();
}
