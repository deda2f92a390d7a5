/*
 * Argument order reverses Class.isAssignableFrom: the derived class comes first, then the base.
 */
package com.velrizo.base.utils;

public class ClassUtils {

    public static final boolean isAssignable(Class derivedClazz, Class baseClazz) {
        return baseClazz.isAssignableFrom(derivedClazz);
    }
}
