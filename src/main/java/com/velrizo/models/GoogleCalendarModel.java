package com.velrizo.models;

import com.velrizo.base.CppObject;

/**
 * Every hook is a no-op: createHandle returns 0 and isValid always reports false.
 */
public class GoogleCalendarModel extends CppObject {

    @Override
    protected long createHandle() {
        return 0;
    }

    @Override
    protected void retain(long handle) {

    }

    @Override
    protected void release(long handle) {

    }

    @Override
    protected boolean isValid() {
        return false;
    }

    @Override
    protected void destroy(long handle) {

    }
}
