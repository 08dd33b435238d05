/*
 * Passes each constructor's arguments straight to JLabel and adds no behaviour.
 */
package com.telteno.common.awt;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * The library's label.
 */
public class FLabel extends JLabel {

    public FLabel() {
        super();
    }

    public FLabel(String text) {
        super(text);
    }

    public FLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public FLabel(Icon icon) {
        super(icon);
    }
}
