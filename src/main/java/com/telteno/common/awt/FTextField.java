package com.telteno.common.awt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * The library's text field. While its context menu is enabled, a popup trigger shows the
 * {@link TextContextMenu} of the field.
 */
public class FTextField extends JTextField {

    private boolean contextMenuEnabled = true;

    public FTextField() {
        this(0);
    }

    public FTextField(int columns) {
        this(null, null, columns, null);
    }

    /**
     * @param maxLength the most characters the field accepts
     */
    public FTextField(int columns, int maxLength) {
        this(new FPlainDocument(maxLength, false), null, columns, null);
    }

    /**
     * @param text inserted unless null
     */
    public FTextField(Document doc, String text, int columns, String name) {
        super(doc, text, columns);
        setName(name);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }
        });
    }

    public boolean isContextMenuEnabled() {
        return contextMenuEnabled;
    }

    public void setContextMenuEnabled(boolean contextMenuEnabled) {
        this.contextMenuEnabled = contextMenuEnabled;
    }

    private void showContextMenu(MouseEvent e) {
        if (e.isPopupTrigger() && contextMenuEnabled) {
            TextContextMenu.getContextMenu(this).show(this, e.getX(), e.getY());
        }
    }
}
