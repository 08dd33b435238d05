/*
 * Builds a menu item from text, icon, mnemonic and an optional accelerator, all set through
 * JMenuItem's own setters.
 */
package com.telteno.common.awt;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The library's menu item.
 */
public class FMenuItem extends JMenuItem {

    public FMenuItem(String text) {
        super(text);
    }

    /**
     * @param accelerator set unless null
     */
    public FMenuItem(String text, char mnemonic, Icon icon, KeyStroke accelerator) {
        super(text, icon);
        // The char overload of setMnemonic maps the character to its key code.
        setMnemonic(mnemonic);
        if (accelerator != null) {
            setAccelerator(accelerator);
        }
    }
}
