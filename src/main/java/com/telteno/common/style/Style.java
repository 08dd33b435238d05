/*
 * Central look constants and factories: colours are fixed, fonts are derived on each call from the
 * UI defaults so a font change takes effect without a restart, and icons are loaded once and
 * cached. Paint methods take the component being painted so gradients span its current height.
 */
package com.telteno.common.style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Colours, fonts, paints and shared icons of the library's look. Fonts derive from the current
 * "Label.font", so they follow {@code UiUtils.updateFonts}.
 */
public final class Style {

    public static final Color TEXT_COLOR = new Color(0x1E1E1E);
    public static final Color BORDER_COLOR = new Color(0xA0A8B4);
    public static final Color WINDOW_BORDER_COLOR = new Color(0x5A6678);
    public static final Color SELECTION_ACTIVE_TEXT_COLOR = Color.WHITE;
    public static final Color SELECTION_ACTIVE_BACKGROUND_COLOR = new Color(0x3A6EA5);
    public static final Color SELECTION_INACTIVE_TEXT_COLOR = TEXT_COLOR;
    public static final Color SELECTION_INACTIVE_BACKGROUND_COLOR = new Color(0xC8D2DE);
    public static final Color SECONDARY_COLOR_YELLOW_5 = new Color(0xFFFF99);
    public static final Color HEADING1_COLOR = new Color(0x1F3F66);
    public static final Color HEADING2_COLOR = new Color(0x2B5282);
    public static final Color HEADING3_COLOR = new Color(0x3A3A3A);
    public static final Color TITLE_BAR_ACTIVE_COLOR = new Color(0x3A5D87);
    public static final Color TITLE_BAR_INACTIVE_COLOR = new Color(0x8C98A8);
    public static final Color TITLE_BAR_TEXT_COLOR = Color.WHITE;

    private static final Color CONTAINER_BACKGROUND = new Color(0xF2F4F7);
    private static final Color TAB_BACKGROUND = new Color(0xE1E6ED);
    private static final Color TAB_HOVER = new Color(255, 255, 255, 110);
    private static final Color TAB_SELECTED_BORDER = new Color(0x7F8A99);

    /**
     * The layout grid, in pixels.
     */
    private static final int GRID = 4;

    /**
     * Cache keyed by file name; a null value records a lookup that found nothing, so that lookup
     * is not repeated. Accessed only inside the synchronized getCommonIcon.
     */
    private static final Map<String, Icon> commonIcons = new HashMap<String, Icon>();

    public static Color getContainerBackground() {
        return CONTAINER_BACKGROUND;
    }

    public static Font getHeading1Font() {
        // Bold and larger than the base font: a 12-point base gives 18 here and 15 for heading 2.
        return getBaseFont().deriveFont(Font.BOLD, getBaseFont().getSize2D() + 6);
    }

    public static Font getHeading2Font() {
        return getBaseFont().deriveFont(Font.BOLD, getBaseFont().getSize2D() + 3);
    }

    public static Font getHeading3Font() {
        return getBaseFont().deriveFont(Font.BOLD);
    }

    /**
     * A light gradient from the top of c to its bottom.
     */
    public static Paint getPlainDialogBackground(Component c) {
        // Math.max makes the gradient span at least one pixel even while the component still has
        // height 0, before it is laid out.
        return new GradientPaint(0, 0, Color.WHITE, 0, Math.max(1, c.getHeight()), CONTAINER_BACKGROUND);
    }

    /**
     * The branded band at the bottom of the "fancy" windows.
     */
    public static Paint getFooterBackground(Component c) {
        return new GradientPaint(0, 0, SELECTION_INACTIVE_BACKGROUND_COLOR, 0, Math.max(1, c.getHeight()),
                TITLE_BAR_INACTIVE_COLOR);
    }

    /**
     * The icon "name-size.png" beside this class, or null when there is none.
     */
    public static synchronized Icon getCommonIcon(String name, int size) {
        String fileName = name + "-" + size + ".png";
        // containsKey rather than a null check on get, because a missing icon is cached as null
        // and must not trigger another resource lookup.
        if (!commonIcons.containsKey(fileName)) {
            URL url = Style.class.getResource(fileName);
            commonIcons.put(fileName, url != null ? new ImageIcon(url) : null);
        }
        return commonIcons.get(fileName);
    }

    /**
     * Rounds a length up to the layout grid.
     */
    public static int alignToGrid(int px) {
        // Integer division truncates, so adding GRID - 1 first rounds up: 5 becomes (5+3)/4*4 = 8,
        // while 8 stays 8.
        return (px + GRID - 1) / GRID * GRID;
    }

    public static Paint getTabButtonBackground(AbstractButton button) {
        return button.isSelected() ? CONTAINER_BACKGROUND : TAB_BACKGROUND;
    }

    public static Paint getTabButtonHoverPaint(AbstractButton button) {
        return TAB_HOVER;
    }

    public static Paint getTabButtonBorderColor(AbstractButton button) {
        return button.isSelected() ? TAB_SELECTED_BORDER : BORDER_COLOR;
    }

    public static Font getTabButtonFont(AbstractButton button) {
        // The selected tab gets the bold variant; both variants follow the current label font.
        return button.isSelected() ? getSelectedTabButtonFont() : getBaseFont();
    }

    public static Font getSelectedTabButtonFont() {
        return getBaseFont().deriveFont(Font.BOLD);
    }

    private static Font getBaseFont() {
        // Falls back to a 12-point plain Dialog font when the look and feel sets no label font, so
        // the derived fonts never start from null.
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    private Style() { }
}
