/*
 * Converts FGridBagConstraints into java.awt constraints when a component is added, then lets
 * GridBagLayout do the work. The margin is added in two places: the reported sizes grow by twice
 * the margin, and during layoutContainer the parent is kept in layoutParent so that
 * adjustForGravity can trim the cells that touch the container's inner edges. The shared
 * constraints object is a single static instance used by all layouts, so callers fill it and add
 * the component before anyone else fills it again.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * A GridBagLayout that takes {@link FGridBagConstraints}, with one shared constraints object for
 * the callers to fill, and an optional empty margin around the grid.
 */
public class FGridBagLayout extends GridBagLayout {

    /**
     * Static, so every layout uses the same instance; each getSharedConstraints call overwrites
     * all of its fields.
     */
    private static final FGridBagConstraints sharedConstraints = new FGridBagConstraints();

    private final int margin;

    /**
     * The container being laid out, while its cells are placed.
     */
    private Container layoutParent;

    public FGridBagLayout() {
        this(0);
    }

    /**
     * @param margin empty pixels on all four sides of the grid
     */
    public FGridBagLayout(int margin) {
        this.margin = margin;
    }

    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, FGridBagConstraints.Anchor anchor, FGridBagConstraints.Fill fill,
            int top, int left, int bottom, int right) {
        // Same as the longer overload with ipadx and ipady of 0.
        return getSharedConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
                top, left, bottom, right, 0, 0);
    }

    public static FGridBagConstraints getSharedConstraints(int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, FGridBagConstraints.Anchor anchor, FGridBagConstraints.Fill fill,
            int top, int left, int bottom, int right, int ipadx, int ipady) {
        FGridBagConstraints c = sharedConstraints;
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = anchor;
        c.fill = fill;
        c.top = top;
        c.left = left;
        c.bottom = bottom;
        c.right = right;
        c.ipadx = ipadx;
        c.ipady = ipady;
        return c;
    }

    /**
     * The shared constraints reset to their defaults.
     */
    public static FGridBagConstraints getDefaultSharedConstraints() {
        // These values match the field initialisers of FGridBagConstraints.
        return getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0);
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // Converting here gives GridBagLayout its own copy, which is why the shared constraints
        // can be changed after the add. Any other constraints object, including null, is passed to
        // GridBagLayout unchanged.
        if (constraints instanceof FGridBagConstraints) {
            constraints = ((FGridBagConstraints) constraints).toGridBagConstraints();
        }
        super.addLayoutComponent(comp, constraints);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // With a margin of 5, a 100x40 grid is reported as 110x50.
        return addMargin(super.preferredLayoutSize(parent));
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return addMargin(super.minimumLayoutSize(parent));
    }

    @Override
    public void layoutContainer(Container parent) {
        // Set only while the container is laid out; finally clears it even when layout throws, so
        // adjustForGravity called at any other time leaves the margin out.
        layoutParent = parent;
        try {
            super.layoutContainer(parent);
        } finally {
            layoutParent = null;
        }
    }

    /**
     * Takes the margin off the cells on the edges of the container.
     */
    @Override
    protected void adjustForGravity(GridBagConstraints constraints, Rectangle r) {
        // A cell is on an edge when its rectangle reaches the container's insets. With insets of
        // 0, width 200 and margin 5, a cell at x 0 and width 200 becomes x 5 and width 195 on the
        // left test, then width 190 on the right test, which uses the moved x.
        if (margin > 0 && layoutParent != null) {
            Insets in = layoutParent.getInsets();
            if (r.x <= in.left) {
                r.x += margin;
                r.width -= margin;
            }
            if (r.y <= in.top) {
                r.y += margin;
                r.height -= margin;
            }
            if (r.x + r.width >= layoutParent.getWidth() - in.right) {
                r.width -= margin;
            }
            if (r.y + r.height >= layoutParent.getHeight() - in.bottom) {
                r.height -= margin;
            }
        }
        super.adjustForGravity(constraints, r);
    }

    private Dimension addMargin(Dimension size) {
        // The margin lies on both sides, hence twice the margin on each axis.
        size.width += 2 * margin;
        size.height += 2 * margin;
        return size;
    }
}
