package com.telteno.common.awt;

import com.telteno.common.net.DnsNameUtils;

/**
 * Extends {@link FPlainDocument} to restrict input to valid DNS name characters.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class DnsDocument extends FPlainDocument {

    public DnsDocument(int maxLength) {
        super(maxLength, false);
    }

    @Override
    public boolean isAllowed(char ch) {
        // A space is accepted besides DNS name characters, and the superclass checks, such as
        // maxLength, still apply.
        return (DnsNameUtils.isValidDnsNameChar(ch) || ch == ' ') && super.isAllowed(ch);
    }
}
