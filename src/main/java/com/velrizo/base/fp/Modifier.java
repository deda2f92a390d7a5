/*
 * Adapts accept to modify. Because accept is final, subclasses implement only modify.
 */
package com.velrizo.base.fp;

public abstract class Modifier<T> implements VoidOneParamMethod<T> {

    @Override
    public final void accept(T param) {
        modify(param);
    }

    public abstract void modify(T model);
}
