package com.telteno.common.awt;

import java.awt.BorderLayout;
import java.awt.Graphics;

import com.telteno.common.style.Style;

/**
 * The branded band at the bottom of the "fancy" windows. It paints its own background, so what
 * lies on its content panel need not be opaque.
 */
public class Footer extends FPanel {

    private final FPanel contentPanel = new FPanel(new FGridBagLayout());

    public Footer() {
        super(new BorderLayout());
        contentPanel.setOpaque(false);
        add(contentPanel, BorderLayout.CENTER);
    }

    public FPanel getContentPanel() {
        return contentPanel;
    }

    @Override
    public void paintComponent(Graphics g) {
        UiUtils.fillWithBackgroundPaint(this, Style.getFooterBackground(this), g);
    }
}
