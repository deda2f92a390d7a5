/*
 * Declares a callback that takes three values and returns nothing.
 */
package com.velrizo.base.fp.compat;

public interface TriConsumer<T, U, K> {
    void accept(T t, U u, K k);
}
