/*
 * Boxes a long through Long.valueOf, which may reuse cached instances.
 */
package com.telteno.common.lang;

/**
 * Long utilities.
 */
public final class LongUtils {

    public static Long asLong(long value) {
        return Long.valueOf(value);
    }

    private LongUtils() { }
}
