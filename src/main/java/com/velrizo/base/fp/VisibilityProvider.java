/*
 * Supplies an int visibility value on demand through a single getter.
 */
package com.velrizo.base.fp;

public interface VisibilityProvider {
    public int getVisibility();
}
