/*
 * Declares a callback that takes one value and returns nothing.
 */
package com.velrizo.base.fp.compat;

public interface ConsumerC<T> {
    void accept(T t);
}
