package com.telteno.common.text;

import java.text.MessageFormat;

/**
 * MessageFormat helpers.
 */
public final class MessageFormatUtils {

    /**
     * Formats like {@link MessageFormat}, but a single quote stays literal.
     */
    public static String formatPreservingQuotes(String pattern, Object[] args) {
        return MessageFormat.format(pattern.replace("'", "''"), args);
    }

    private MessageFormatUtils() { }
}
