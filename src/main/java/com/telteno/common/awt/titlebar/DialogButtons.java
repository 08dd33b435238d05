/*
 * Gives a dialog's title bar a single close button. Pressing it asks the window to close, and the
 * button is enabled only while the window reports that it is closable.
 */
package com.telteno.common.awt.titlebar;

import javax.swing.JButton;

import com.telteno.common.awt.FrameOrDialog;

/**
 * The close button of a dialog's title bar.
 */
class DialogButtons extends TitleBarButtons {

    private final JButton closeButton = createButton("close");

    DialogButtons(FrameOrDialog frameOrDialog) {
        super(frameOrDialog);
    }

    @Override
    void addListeners() {
        // requestClosing asks the window to close instead of disposing of it here.
        closeButton.addActionListener(e -> frameOrDialog.requestClosing());
    }

    @Override
    void updateState() {
        closeButton.setEnabled(frameOrDialog.isClosable());
    }
}
