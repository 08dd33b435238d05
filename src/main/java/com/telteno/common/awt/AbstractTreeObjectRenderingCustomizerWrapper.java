/*
 * Wraps another tree rendering customizer and forwards every method to it unchanged. A subclass
 * overrides only the calls it wants to alter, and the rest fall through to the wrapped customizer.
 * Wrappers can be nested, each passing to the next, which forms the chain.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JTree;

/**
 * Chain-of-responsibilities holder for {@link TreeObjectRenderingCustomizer}s.
 */
public abstract class AbstractTreeObjectRenderingCustomizerWrapper implements TreeObjectRenderingCustomizer {

    /**
     * The next customizer in the chain. The constructor does not check it, so a null here makes
     * every forwarded call throw NullPointerException.
     */
    private final TreeObjectRenderingCustomizer renderingCustomizer;

    protected AbstractTreeObjectRenderingCustomizerWrapper(TreeObjectRenderingCustomizer renderingCustomizer) {
        this.renderingCustomizer = renderingCustomizer;
    }

    /**
     * Each method passes its arguments through in the same order and returns the wrapped result
     * untouched, including null.
     */
    public String getObjectVisualRepresentation(JTree tree, Object obj, int row) {
        return this.renderingCustomizer.getObjectVisualRepresentation(tree, obj, row);
    }

    public int getObjectIconCount(Object obj) {
        return this.renderingCustomizer.getObjectIconCount(obj);
    }

    public Icon getObjectIcon(Object obj, int iconIndex, boolean selected) {
        return this.renderingCustomizer.getObjectIcon(obj, iconIndex, selected);
    }

    public URI getObjectUri(Object obj, int row, int column) {
        return this.renderingCustomizer.getObjectUri(obj, row, column);
    }

    public Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean hasFocus) {
        return this.renderingCustomizer.getObjectForeground(obj, row, column, selected, hasFocus);
    }

    public Color getObjectBackground(Object obj, int row, int column) {
        return this.renderingCustomizer.getObjectBackground(obj, row, column);
    }

    public Font getObjectFont(Object obj) {
        return this.renderingCustomizer.getObjectFont(obj);
    }

    public String getObjectToolTipText(Object obj) {
        return this.renderingCustomizer.getObjectToolTipText(obj);
    }

    public String getObjectIconToolTipText(Object obj, int iconIndex) {
        return this.renderingCustomizer.getObjectIconToolTipText(obj, iconIndex);
    }
}
