package com.telteno.common.awt;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document that drops the characters {@link #isAllowed(char)} refuses and keeps its text
 * within a maximum length.
 */
public class FPlainDocument extends PlainDocument {

    private final int maxLength;
    private final boolean digitsOnly;

    /**
     * No length limit, every character allowed.
     */
    public FPlainDocument() {
        this(-1, false);
    }

    /**
     * @param maxLength the most characters the text may have, or -1 for no limit
     * @param digitsOnly whether only digits are allowed
     */
    public FPlainDocument(int maxLength, boolean digitsOnly) {
        this.maxLength = maxLength;
        this.digitsOnly = digitsOnly;
    }

    public boolean isAllowed(char ch) {
        return !digitsOnly || Character.isDigit(ch);
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        StringBuilder allowed = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            if (isAllowed(str.charAt(i))) {
                allowed.append(str.charAt(i));
            }
        }
        if (maxLength >= 0 && getLength() + allowed.length() > maxLength) {
            allowed.setLength(Math.max(0, maxLength - getLength()));
        }
        super.insertString(offs, allowed.toString(), a);
    }
}
