/*
 * Base for IView implementations whose subclass supplies the Android View; the context and
 * Activity are both read from that view.
 */
package com.velrizo.base.mvvm;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;

public abstract class IViewDefault<K extends IViewModel> implements IView<K> {
    protected View view;

    public IViewDefault(Context context) {
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    public Context getViewContext() {
        return getAndroidView().getContext();
    }

    /**
     * The cast throws ClassCastException when the view's context is not an Activity itself.
     */
    public Activity getActivity() {
        return (Activity) getAndroidView().getContext();
    }

    @Override
    public void onUiRefresh() {

    }
}
