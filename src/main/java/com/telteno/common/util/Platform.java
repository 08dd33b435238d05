/*
 * Detects the host OS once, at class initialization, from the os.name property, lowercased with
 * the root locale and matched by prefix.
 */
package com.telteno.common.util;

import com.telteno.common.lang.StringUtils;

/**
 * The operating system this program runs on.
 */
public enum Platform {
    WINDOWS,
    LINUX,
    MAC_OS,
    OTHER_UNIX;

    private static final Platform CURRENT = detect(System.getProperty("os.name", ""));

    public static Platform currentPlatform() {
        return CURRENT;
    }

    public boolean isWindows() {
        return this == WINDOWS;
    }

    public boolean isUnix() {
        return this != WINDOWS;
    }

    private static Platform detect(String osName) {
        String name = StringUtils.toLowerCase(osName);
        if (name.startsWith("windows")) {
            return WINDOWS;
        } else if (name.startsWith("linux")) {
            return LINUX;
        } else if (name.startsWith("mac")) {
            return MAC_OS;
        }
        // Any other name, an empty or absent os.name included, lands here, so isUnix is true for
        // it.
        return OTHER_UNIX;
    }
}
