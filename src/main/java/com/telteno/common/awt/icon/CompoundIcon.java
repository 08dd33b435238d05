/*
 * Lays out several icons in one row: the total width is the sum of their widths, the height is the
 * tallest, and each icon is centred vertically within that height. getIconIndex maps a point back
 * to an icon by walking the same left-to-right widths that paintIcon uses, so the two stay
 * consistent only while both step through the icons the same way.
 */
package com.telteno.common.awt.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Icons painted side by side, left to right, centred vertically.
 */
public class CompoundIcon implements Icon {

    /**
     * Insertion order gives both the left-to-right paint order and the index getIconIndex returns.
     */
    private final List<Icon> icons = new ArrayList<Icon>();

    public void addIcon(Icon icon) {
        icons.add(icon);
    }

    /**
     * The index of the icon under (x, y) when this is painted at (iconX, iconY), or -1.
     */
    public int getIconIndex(int iconX, int iconY, int x, int y) {
        // With no icons the height is 0, so every point misses and the result is -1.
        if (y < iconY || y >= iconY + getIconHeight()) {
            return -1;
        }
        int left = iconX;
        for (int i = 0; i < icons.size(); i++) {
            int width = icons.get(i).getIconWidth();
            if (x >= left && x < left + width) {
                return i;
            }
            left += width;
        }
        return -1;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        for (Icon icon : icons) {
            // Example: a row height of 16 and an icon 10 high gives an offset of 3; an odd
            // difference rounds down, so the spare pixel falls below the icon.
            icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
            x += icon.getIconWidth();
        }
    }

    @Override
    public int getIconWidth() {
        int width = 0;
        for (Icon icon : icons) {
            width += icon.getIconWidth();
        }
        return width;
    }

    @Override
    public int getIconHeight() {
        int height = 0;
        for (Icon icon : icons) {
            height = Math.max(height, icon.getIconHeight());
        }
        return height;
    }
}
