/*
 * Lays out children like a card stack. The only state is each child's visibility, which lives on
 * the children themselves, so the layout keeps no data per container and removal and invalidation
 * need no work. show switches which child is visible and revalidates the container.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * A card layout addressed by component: one child is visible and fills the container, which is
 * sized for the largest child. A child added while another is present is hidden.
 */
public class WizardLayout implements LayoutManager2 {

    /**
     * Makes c the only visible child of its parent.
     */
    public void show(Component c) {
        Container parent = c.getParent();
        if (parent != null) {
            // Every sibling other than c is hidden. This does not check that the parent uses this
            // layout.
            for (Component child : parent.getComponents()) {
                child.setVisible(child == c);
            }
            // Revalidating makes layoutContainer run again, so the newly visible child receives
            // the full bounds.
            parent.revalidate();
        }
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        Container parent = comp.getParent();
        // Container puts the child in its list before calling this method, so a count above 1
        // means another child is already there. The first child added stays visible.
        if (parent != null && parent.getComponentCount() > 1) {
            comp.setVisible(false);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // The name is passed on as the constraints object, which is ignored.
        addLayoutComponent(comp, name);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        // No upper limit on the container's size.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        for (Component child : parent.getComponents()) {
            // Hidden children keep their old bounds. If several children were made visible
            // directly, they all receive the same bounds and overlap.
            if (child.isVisible()) {
                child.setBounds(insets.left, insets.top, parent.getWidth() - insets.left - insets.right,
                        parent.getHeight() - insets.top - insets.bottom);
            }
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }

    private Dimension layoutSize(Container parent, boolean minimum) {
        Dimension result = new Dimension();
        for (Component child : parent.getComponents()) {
            // Hidden children count too, so the size does not change when another child is shown.
            // For example, 200x100 and 150x180 give 200x180 before the insets are added.
            Dimension size = minimum ? child.getMinimumSize() : child.getPreferredSize();
            result.width = Math.max(result.width, size.width);
            result.height = Math.max(result.height, size.height);
        }
        Insets insets = parent.getInsets();
        result.width += insets.left + insets.right;
        result.height += insets.top + insets.bottom;
        return result;
    }
}
