/*
 * Shows a transparent, unfocusable window owned by the frame or dialog and paints a shadow into
 * it. Moves, resizes, showing, hiding, opening and state changes of the owner all call update,
 * which decides whether the shadow shows and where it goes. When the owner closes, the shadow
 * disposes itself. The shadow is painted as concentric rounded outlines on the content pane.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JWindow;

/**
 * A translucent companion window that paints a soft shadow around its owner and follows the
 * owner's location, size, visibility and state. It is hidden while the owner is maximized or
 * minimized.
 */
class WindowShadow extends JWindow {

    /**
     * Width in pixels of the shadow band, and also the number of outlines painted.
     */
    private static final int SIZE = 6;

    private final FrameOrDialog frameOrDialog;

    WindowShadow(FrameOrDialog frameOrDialog) {
        super(frameOrDialog.asWindow());
        this.frameOrDialog = frameOrDialog;
        // The shadow can never become the focused window, so it cannot take the focus away from
        // its owner.
        setFocusableWindowState(false);
        // Fully transparent, so only the painted outlines can be seen.
        setBackground(new Color(0, 0, 0, 0));
        setContentPane(new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                paintShadow((Graphics2D) g);
            }
        });

        Window owner = frameOrDialog.asWindow();
        owner.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                update();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                update();
            }

            @Override
            public void componentShown(ComponentEvent e) {
                update();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                update();
            }
        });
        owner.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                update();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                dispose();
            }
        });
        owner.addWindowStateListener(e -> update());
    }

    private void update() {
        Window owner = frameOrDialog.asWindow();
        boolean show = owner.isShowing() && !frameOrDialog.isMaximized() && !frameOrDialog.isMinimized();
        if (show) {
            Rectangle bounds = owner.getBounds();
            // With the owner at (100,100) and 400x300, grow gives (94,94) and 412x312, and the
            // translate moves it to (97,97). The shadow then sticks out 3 pixels on the top and
            // left and 9 pixels on the right and bottom.
            bounds.grow(SIZE, SIZE);
            bounds.translate(SIZE / 2, SIZE / 2);
            setBounds(bounds);
            if (!isVisible()) {
                setVisible(true);
                // Only when the shadow first appears: toFront brings the owner back above the
                // newly shown shadow.
                owner.toFront();
            }
        } else if (isVisible()) {
            setVisible(false);
        }
    }

    private void paintShadow(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int diameter = UiUtils.getRoundRectDiameter(8);
        // Concentric outlines, darker towards the window.
        for (int i = 0; i < SIZE; i++) {
            // Alpha rises from 8 on the outer edge to 38 on the innermost outline, and the arc
            // shrinks from diameter+6 to diameter+1, one pixel per step.
            g2.setColor(new Color(0, 0, 0, 8 + 6 * i));
            g2.drawRoundRect(i, i, getWidth() - 1 - 2 * i, getHeight() - 1 - 2 * i, diameter + SIZE - i, diameter + SIZE - i);
        }
    }
}
