/*
 * Declares a function that maps two values to one result.
 */
package com.velrizo.base.fp.compat;

public interface BiFunctionC<T, U, R> {
    R apply(T t, U u);
}
