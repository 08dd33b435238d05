/*
 * Supplies a transparent panel that serves as a title renderer for FTitledBorder. The title's
 * text, font and colours are kept on an inner FLabel, which all the setters and getters read and
 * write.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
 * A {@link FTitledBorder.Renderer} implementation basis for {@code JPanel} components.
 */
public abstract class AbstractTitledBorderRenderer extends FPanel implements FTitledBorder.Renderer {

    protected final FLabel label;

    public AbstractTitledBorderRenderer(LayoutManager layout, String text) {

        super(layout);
        setOpaque(false);

        this.label = new FLabel(text);
    }

    public String getRendererText() {
        return this.label.getText();
    }

    /**
     * A null text is stored as an empty string, while the font and colour setters below ignore
     * null and keep the current value.
     */
    public void setRendererText(String s) {
        this.label.setText(s == null ? "" : s);
    }

    public Font getRendererFont() {
        return this.label.getFont();
    }

    public void setRendererFont(Font font) {
        if (font != null) {
            this.label.setFont(font);
        }
    }

    public Color getRendererForeground() {
        return this.label.getForeground();
    }

    public void setRendererForeground(Color foreground) {
        if (foreground != null) {
            this.label.setForeground(foreground);
        }
    }

    public Color getRendererBackground() {
        return this.label.getBackground();
    }

    public void setRendererBackground(Color background) {
        if (background != null) {
            this.label.setBackground(background);
        }
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Fills the given Insets instead of returning new ones. Only the top is non-zero, and it is
     * set to this panel's preferred height, so the border reserves exactly the title's height
     * above the content.
     */
    public void getBorderInsets(Insets border)
    {
        border.right = 0;
        border.bottom = 0;
        border.left = 0;
        border.top = getPreferredSize().height;
    }
}
