package com.velrizo.models;

import com.velrizo.base.CppObject;

/**
 * Every hook is a no-op: onNativeNew returns 0 and isAutoFreeWhenFinalize always reports false.
 */
public class GoogleCalendarModel extends CppObject {

    @Override
    protected long onNativeNew() {
        return 0;
    }

    @Override
    protected void fillNative(long handle) {

    }

    @Override
    protected void onFreeNative(long handle) {

    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return false;
    }

    @Override
    protected void onPopulateFromNative(long handle) {

    }
}
