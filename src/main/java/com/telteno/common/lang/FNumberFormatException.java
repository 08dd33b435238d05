package com.telteno.common.lang;

/**
 * Thrown when a text is not a number of the expected form.
 */
public class FNumberFormatException extends Exception {

    public FNumberFormatException(String message) {
        super(message);
    }
}
