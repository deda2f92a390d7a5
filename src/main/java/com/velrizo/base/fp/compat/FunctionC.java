/*
 * Declares a function that maps one value to a result.
 */
package com.velrizo.base.fp.compat;

public interface FunctionC<T, R> {
    R apply(T t);
}
