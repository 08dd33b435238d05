package com.telteno.common.awt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JRootPane;

/**
 * Puts the remembered default button back when the root pane's default button is cleared, as
 * disposing a window does, so a reused window keeps its default button.
 */
class DefaultButtonListener implements PropertyChangeListener {

    private final JRootPane rootPane;

    JButton defaultButton;

    DefaultButtonListener(JRootPane rootPane) {
        this.rootPane = rootPane;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getNewValue() == null && defaultButton != null) {
            rootPane.setDefaultButton(defaultButton);
        }
    }
}
