/*
 * Five constants, including None, so callers can express no direction without using null.
 */
package com.velrizo.base.util;

public enum Direction {
    None, Left, Top, Right, Bottom
}
