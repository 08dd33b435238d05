package com.telteno.common.lang;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * String utilities.
 */
public final class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Locale-independent lower case.
     */
    public static String toLowerCase(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /**
     * Locale-independent upper case.
     */
    public static String toUpperCase(String s) {
        return s.toUpperCase(Locale.ROOT);
    }

    /**
     * Joins the lines of a multi-line text with spaces.
     */
    public static String convertToSingleLine(String s) {
        return s == null ? null : s.replaceAll("\\s*(\r\n|\r|\n)\\s*", " ").trim();
    }

    /**
     * Splits at commas, trims the tokens and drops the empty ones.
     */
    public static List<String> parseCommaSeparatedValuesAsList(String s) {
        List<String> result = new ArrayList<String>();
        for (String token : s.split(",")) {
            token = token.trim();
            if (token.length() > 0) {
                result.add(token);
            }
        }
        return result;
    }

    public static Set<String> parseCommaSeparatedValuesAsSet(String s) {
        return new LinkedHashSet<String>(parseCommaSeparatedValuesAsList(s));
    }

    private StringUtils() { }
}
