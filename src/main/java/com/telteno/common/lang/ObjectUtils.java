/*
 * Null-tolerant equality: two nulls are equal, and null never equals a non-null value.
 */
package com.telteno.common.lang;

/**
 * Object utilities.
 */
public final class ObjectUtils {

    /**
     * Null-safe equals.
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private ObjectUtils() { }
}
