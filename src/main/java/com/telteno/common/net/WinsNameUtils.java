package com.telteno.common.net;

/**
 * WINS (NetBIOS) name rules.
 */
public final class WinsNameUtils {

    /**
     * Characters a NetBIOS name may not hold.
     */
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    /**
     * Printable ASCII characters other than the invalid ones.
     */
    public static boolean isValidWinsNameChar(char ch) {
        return ch >= ' ' && ch < 127 && INVALID_CHARS.indexOf(ch) == -1;
    }

    private WinsNameUtils() { }
}
