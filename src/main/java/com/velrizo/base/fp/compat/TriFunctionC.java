/*
 * Declares a function that maps three values to one result.
 */
package com.velrizo.base.fp.compat;

public interface TriFunctionC<T, U, K, R> {
    R apply(T t, U u, K k);
}
