/*
 * Declares a callback that takes two values and returns nothing.
 */
package com.velrizo.base.fp.compat;

public interface BiConsumerC<T, U> {
    void accept(T t, U u);
}
