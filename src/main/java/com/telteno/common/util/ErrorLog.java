package com.telteno.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records exceptions that are caught and not passed on.
 */
public final class ErrorLog {

    private static final Logger LOGGER = Logger.getLogger(ErrorLog.class.getName());

    public static void log(Throwable t) {
        LOGGER.log(Level.SEVERE, t.toString(), t);
    }

    private ErrorLog() { }
}
