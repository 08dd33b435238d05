/*
 * A title bar with an optional logo on the left and the window title beside it, painted over a
 * horizontal gradient from the active title colour to the selection colour. The title is read when
 * the bar is built and again on each updateTitle. The gradient does not depend on activation, so
 * updateBackground only repaints.
 */
package com.telteno.common.awt.titlebar;

import java.awt.GradientPaint;
import java.awt.Graphics;

import javax.swing.Icon;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.style.Style;

/**
 * The branded title bar: a product logo and the window title on a gradient.
 */
public class FancyWindowTitleBar extends WindowTitleBar {

    private final FLabel logoLabel = new FLabel();
    private final FLabel titleLabel = new FLabel();

    public FancyWindowTitleBar(FrameOrDialog frameOrDialog) {
        super(new FGridBagLayout(), frameOrDialog);
        titleLabel.setForeground(Style.TITLE_BAR_TEXT_COLOR);
        titleLabel.setFont(Style.getHeading2Font());
        // Weight 0.0 and no fill keep the logo at its icon's size, so with no logo set the column
        // takes little or no space.
        add(logoLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 1.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 6, 8, 6, 0));
        // The title column takes all spare width and fills it horizontally.
        add(titleLabel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 6, 8, 6, 0));
        // Called here so the bar shows the title that the window already has when it is built.
        updateTitle();
    }

    public void setProductLogo(Icon productLogo) {
        logoLabel.setIcon(productLogo);
        // Revalidation is needed because a new logo can change the width of the logo column.
        UiUtils.revalidateAndRepaint(this);
    }

    @Override
    protected void updateTitle() {
        titleLabel.setText(SimpleWindowTitleBar.getTitle(getFrameOrDialog().asWindow()));
    }

    @Override
    protected void updateBackground() {
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        // The end point is kept at least one pixel from the start, so a bar of zero width still
        // gets two distinct gradient points.
        UiUtils.fillWithBackgroundPaint(this, new GradientPaint(0, 0, Style.TITLE_BAR_ACTIVE_COLOR,
                Math.max(1, getWidth()), 0, Style.SELECTION_ACTIVE_BACKGROUND_COLOR), g);
    }
}
