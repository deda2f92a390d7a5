/*
 * A two-argument callback, whose arguments may differ in type, that returns nothing.
 */
package com.velrizo.base.fp;

public interface VoidTwoParamMethod<T, K> {
    public void accept(T param1, K param2);
}
