package com.telteno.common.lang;

/**
 * Integer utilities.
 */
public final class IntegerUtils {

    public static Integer asInteger(int value) {
        return Integer.valueOf(value);
    }

    /**
     * Parses a decimal int; anything else, the empty string included, is rejected.
     */
    public static int parseInt(String s) throws FNumberFormatException {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new FNumberFormatException("Not an integer: " + s);
        }
    }

    private IntegerUtils() { }
}
