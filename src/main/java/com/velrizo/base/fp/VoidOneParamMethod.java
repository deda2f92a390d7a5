/*
 * A one-argument callback with no result. Modifier implements it.
 */
package com.velrizo.base.fp;

public interface VoidOneParamMethod<T> {
    public void accept(T param);
}
