/*
 * Gives a frame's title bar minimize, maximize-or-restore and close buttons, in that order, since
 * each createButton call adds its button to the panel as the fields are set. Because one button
 * both maximizes and restores, its icon and tooltip are swapped on each updateState to match
 * whether the frame is maximized.
 */
package com.telteno.common.awt.titlebar;

import javax.swing.Icon;
import javax.swing.JButton;

import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.util.ResourceUtils;

/**
 * The minimize, maximize/restore and close buttons of a frame's title bar.
 */
class FrameButtons extends TitleBarButtons {

    private final JButton minimizeButton = createButton("minimize");
    private final JButton maximizeButton = createButton("maximize");
    private final JButton closeButton = createButton("close");
    /**
     * Both maximize values are saved from the button as createButton set it up, so updateState can
     * switch back after a restore.
     */
    private final Icon maximizeIcon = maximizeButton.getIcon();
    private final Icon restoreIcon = ResourceUtils.getResourceIcon("window_menu-restore.png");
    private final String maximizeText = maximizeButton.getToolTipText();
    /**
     * The restore tooltip is read from the same resource strings as the other buttons' tooltips.
     */
    private final String restoreText = ResourceUtils.getResourceString(WindowTitleBar.class, "windowMenu.restore");

    FrameButtons(FrameOrDialog frameOrDialog) {
        super(frameOrDialog);
    }

    @Override
    void addListeners() {
        minimizeButton.addActionListener(e -> frameOrDialog.minimize());
        // The button toggles: a maximized frame is returned to normal, otherwise it is maximized.
        maximizeButton.addActionListener(e -> {
            if (frameOrDialog.isMaximized()) {
                frameOrDialog.normalize();
            } else {
                frameOrDialog.maximize();
            }
        });
        closeButton.addActionListener(e -> frameOrDialog.requestClosing());
    }

    @Override
    void updateState() {
        minimizeButton.setEnabled(frameOrDialog.isMinimizable());
        maximizeButton.setEnabled(frameOrDialog.isMaximizable());
        // The maximize button restores a maximized window.
        boolean maximized = frameOrDialog.isMaximized();
        // The icon and tooltip show the action the next press will take.
        maximizeButton.setIcon(maximized ? restoreIcon : maximizeIcon);
        maximizeButton.setToolTipText(maximized ? restoreText : maximizeText);
        closeButton.setEnabled(frameOrDialog.isClosable());
    }
}
