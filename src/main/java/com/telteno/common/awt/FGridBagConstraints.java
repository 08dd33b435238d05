package com.telteno.common.awt;

import java.awt.GridBagConstraints;

/**
 * Constraints for {@link FGridBagLayout}, with the anchor and fill as enums and the insets as four
 * ints. The layout copies them when a component is added, so one instance can be changed and
 * reused. A gridx or gridy of -1 means {@link GridBagConstraints#RELATIVE}.
 */
public class FGridBagConstraints {

    public enum Anchor {
        GB_CENTER(GridBagConstraints.CENTER),
        GB_NORTH(GridBagConstraints.NORTH),
        GB_NORTHEAST(GridBagConstraints.NORTHEAST),
        GB_EAST(GridBagConstraints.EAST),
        GB_SOUTHEAST(GridBagConstraints.SOUTHEAST),
        GB_SOUTH(GridBagConstraints.SOUTH),
        GB_SOUTHWEST(GridBagConstraints.SOUTHWEST),
        GB_WEST(GridBagConstraints.WEST),
        GB_NORTHWEST(GridBagConstraints.NORTHWEST);

        private final int value;

        Anchor(int value) {
            this.value = value;
        }
    }

    public enum Fill {
        GB_NONE(GridBagConstraints.NONE),
        GB_HORIZONTAL(GridBagConstraints.HORIZONTAL),
        GB_VERTICAL(GridBagConstraints.VERTICAL),
        GB_BOTH(GridBagConstraints.BOTH);

        private final int value;

        Fill(int value) {
            this.value = value;
        }
    }

    public int gridx;
    public int gridy;
    public int gridwidth = 1;
    public int gridheight = 1;
    public double weightx;
    public double weighty;
    public Anchor anchor = Anchor.GB_CENTER;
    public Fill fill = Fill.GB_NONE;
    public int top;
    public int left;
    public int bottom;
    public int right;
    public int ipadx;
    public int ipady;

    /**
     * A new java.awt constraint with the same values.
     */
    GridBagConstraints toGridBagConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx == -1 ? GridBagConstraints.RELATIVE : gridx;
        c.gridy = gridy == -1 ? GridBagConstraints.RELATIVE : gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = anchor.value;
        c.fill = fill.value;
        c.insets.set(top, left, bottom, right);
        c.ipadx = ipadx;
        c.ipady = ipady;
        return c;
    }
}
