package com.telteno.common.awt.titlebar;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.util.ResourceUtils;

/**
 * The buttons at the right end of a title bar. Their state is read from the window on every
 * {@link #updateState()}.
 */
abstract class TitleBarButtons extends FPanel {

    protected final FrameOrDialog frameOrDialog;

    TitleBarButtons(FrameOrDialog frameOrDialog) {
        super(new GridLayout(1, 0, 2, 0));
        this.frameOrDialog = frameOrDialog;
        setOpaque(false);
        // The first update runs while the window is still being built, before its own state is
        // set, so the buttons are updated again when it opens and when it changes closability.
        frameOrDialog.asWindow().addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                updateState();
            }
        });
        frameOrDialog.asWindow().addPropertyChangeListener("closable", e -> updateState());
    }

    /**
     * A small, non-focusable button with the window menu's icon of the given item.
     */
    protected JButton createButton(String itemName) {
        JButton button = new JButton(ResourceUtils.getResourceIcon("window_menu-" + itemName + ".png"));
        button.setName(itemName);
        button.setToolTipText(ResourceUtils.getResourceString(WindowTitleBar.class, "windowMenu." + itemName));
        button.setFocusable(false);
        button.setPreferredSize(new Dimension(22, 20));
        add(button);
        return button;
    }

    /**
     * Makes the buttons act on the window.
     */
    abstract void addListeners();

    /**
     * Enables the buttons from the window's state.
     */
    abstract void updateState();
}
