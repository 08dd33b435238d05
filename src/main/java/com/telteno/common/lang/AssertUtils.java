/*
 * Argument guards that turn a failed check into IllegalArgumentException, so a bad argument fails
 * at the call with a clear type.
 */
package com.telteno.common.lang;

import java.util.Collection;

/**
 * Parameter checks that throw {@link IllegalArgumentException}.
 */
public final class AssertUtils {

    public static void checkParamIsNotNull(Object param) {
        checkParamIsNotNull(param, "Parameter is null");
    }

    public static void checkParamIsNotNull(Object param, String message) {
        if (param == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkParam(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Invalid parameter");
        }
    }

    /**
     * The collection itself must not be null; some collections, such as those from List.of, throw
     * NullPointerException on contains(null) instead of returning false.
     */
    public static void checkContainsNoNulls(Collection<?> collection) {
        if (collection.contains(null)) {
            throw new IllegalArgumentException("Collection contains null");
        }
    }

    private AssertUtils() { }
}
