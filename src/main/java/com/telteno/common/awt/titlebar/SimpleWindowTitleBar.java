/*
 * A title bar that shows the window title in bold on a flat colour: the active colour while the
 * window is active, the inactive colour otherwise. The title is read when the bar is built and
 * again on each updateTitle. updateBackground only repaints, because paintComponent reads the
 * window's activation each time it paints.
 */
package com.telteno.common.awt.titlebar;

import java.awt.Graphics;
import java.awt.Window;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;

/**
 * A plain title bar: the window title on a background that follows the window's activation.
 */
public class SimpleWindowTitleBar extends WindowTitleBar {

    private final FLabel titleLabel = new FLabel();

    public SimpleWindowTitleBar(FrameOrDialog frameOrDialog) {
        super(new FGridBagLayout(), frameOrDialog);
        titleLabel.setForeground(Style.TITLE_BAR_TEXT_COLOR);
        titleLabel.setFont(titleLabel.getFont().deriveFont(java.awt.Font.BOLD));
        // Grid width 2, weight 1.0 and horizontal fill let the title take the bar's whole width.
        add(titleLabel, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 4, 8, 4, 0));
        // Called here so the bar shows the title that the window already has when it is built.
        updateTitle();
    }

    /**
     * Reads the title of a Frame or a Dialog.
     */
    static String getTitle(Window window) {
        // Frame and Dialog each declare their own getTitle, so the window is checked for each
        // type.
        if (window instanceof java.awt.Frame) {
            return ((java.awt.Frame) window).getTitle();
        }
        // Any other kind of window has no title, and the label is given null.
        return window instanceof java.awt.Dialog ? ((java.awt.Dialog) window).getTitle() : null;
    }

    @Override
    protected void updateTitle() {
        titleLabel.setText(getTitle(getFrameOrDialog().asWindow()));
    }

    @Override
    protected void updateBackground() {
        // A repaint is enough, because the colour is chosen while painting.
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        // The colour comes from isActive at paint time, not from a stored field.
        UiUtils.fillWithBackgroundPaint(this, getFrameOrDialog().asWindow().isActive()
                ? Style.TITLE_BAR_ACTIVE_COLOR : Style.TITLE_BAR_INACTIVE_COLOR, g);
    }
}
