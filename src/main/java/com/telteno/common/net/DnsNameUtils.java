/*
 * Character test for DNS names, limited to ASCII letters and digits plus hyphen and dot; accented
 * letters fail.
 */
package com.telteno.common.net;

/**
 * DNS name rules.
 */
public final class DnsNameUtils {

    /**
     * Letters, digits, '-' and '.'.
     */
    public static boolean isValidDnsNameChar(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                || ch == '-' || ch == '.';
    }

    private DnsNameUtils() { }
}
