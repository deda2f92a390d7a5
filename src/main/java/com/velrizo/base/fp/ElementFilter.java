/*
 * A single-method predicate: accept returns true when an element passes.
 */
package com.velrizo.base.fp;

public interface ElementFilter<T> {
    public boolean accept(T element);
}
