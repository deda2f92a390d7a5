package com.velrizo.base.utils;

import java.util.Arrays;
import java.util.Comparator;

public final class ObjectsCompat {
    private ObjectsCompat() {
        // Thrown even when called through reflection, so the class can never be instantiated.
        throw new AssertionError("No java.util.Objects instances for you!");
    }

    public static boolean isEqual(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * The same reference, or both null, is equal, and one null is not. Anything else goes to the
     * array comparison, which falls back to equals for non-arrays.
     */
    public static boolean deepEquals(Object a, Object b) {
        if (a == b)
            return true;
        else if (a == null || b == null)
            return false;
        else
            return ArraysCompat.arrayEquals(a, b);
    }

    public static int hash(Object object) {
        // A single argument binds to this overload, not the varargs one. It returns the plain
        // hashCode, such as 5, not 31 + 5 = 36 as Arrays.hashCode over a one-element array would
        // give.
        return object != null ? object.hashCode() : 0;
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static String stringOf(Object value) {
        // A null value gives the string "null".
        return String.valueOf(value);
    }

    public static String toStringOrDefault(Object o, String s) {
        return o != null ? o.toString() : s;
    }

    public static <T> int compare(T a, T b, Comparator<? super T> c) {
        // The same reference, including two nulls, returns 0 without calling the comparator.
        return (a == b) ? 0 : c.compare(a, b);
    }

    /**
     * Checks that the specified object reference is not {@code null}.
     *
     * @param obj the object reference to check for nullity
     * @param <T> the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    /**
     * Checks that the specified object reference is not {@code null} and
     * throws a customized {@link NullPointerException} if it is.
     *
     * @param obj     the object reference to check for nullity
     * @param message detail message to be used in the event that a {@code
     *                NullPointerException} is thrown
     * @param <T>     the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    private static class ArraysCompat {
        static boolean arrayEquals(Object o1, Object o2) {
            Class<?> t1 = o1.getClass().getComponentType();
            Class<?> t2 = o2.getClass().getComponentType();
            // Component types must match exactly, so int[] and Integer[] are unequal. Two
            // non-arrays both have a null component type and reach equals.
            if (t1 != t2)
                return false;
            // Object arrays are checked before the primitive types and compared deeply, including
            // any nested arrays.
            if (o1 instanceof Object[])
                return Arrays.deepEquals((Object[]) o1, (Object[]) o2);
            else if (t1 == byte.class)
                return Arrays.equals((byte[]) o1, (byte[]) o2);
            else if (t1 == short.class)
                return Arrays.equals((short[]) o1, (short[]) o2);
            else if (t1 == int.class)
                return Arrays.equals((int[]) o1, (int[]) o2);
            else if (t1 == long.class)
                return Arrays.equals((long[]) o1, (long[]) o2);
            else if (t1 == char.class)
                return Arrays.equals((char[]) o1, (char[]) o2);
            else if (t1 == float.class)
                return Arrays.equals((float[]) o1, (float[]) o2);
            else if (t1 == double.class)
                return Arrays.equals((double[]) o1, (double[]) o2);
            else if (t1 == boolean.class)
                return Arrays.equals((boolean[]) o1, (boolean[]) o2);
            else
                return o1.equals(o2);
        }
    }

}
