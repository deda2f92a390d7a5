/*
 * A supplier interface: each call to provide returns a value of type T.
 */
package com.velrizo.base.fp;

public interface Provider<T> {
    public T provide();
}
