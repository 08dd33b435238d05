/*
 * Draws table cells from what the table's TableObjectRenderingCustomizer returns: an FTable
 * supplies its own customizer, and any other table uses the default one. The icons for a value are
 * merged into one CompoundIcon. A cell with a URI is drawn by a separate panel holding a flat
 * button, and any other cell by this label. One shared instance serves every cell, so each call
 * sets text, icon, font, colours, tooltip, enabled state and border afresh on whichever component
 * it returns.
 */
package com.telteno.common.awt.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.TableObjectRenderingCustomizer;
import com.telteno.common.awt.icon.CompoundIcon;

/**
 * Renders cells through the table's {@link TableObjectRenderingCustomizer}: text, icons, colours,
 * font and tooltip. A cell with a URI is rendered as a link button.
 */
public class FTableCellRenderer extends FLabel implements TableCellRenderer {

    /**
     * A single instance serves every table that uses getSharedInstance.
     */
    private static final FTableCellRenderer SHARED_INSTANCE = new FTableCellRenderer();

    /**
     * The default text colour for links in unselected cells when the customizer gives no
     * foreground.
     */
    private static final Color LINK_COLOR = new Color(0x1A4F9C);

    /**
     * Returned in place of this label for cells that have a URI; the button sits at its west edge.
     */
    private final FPanel linkPanel = new FPanel(new BorderLayout());
    /**
     * Set up in the constructor with no border, no content fill and no focus paint, so it draws
     * only its text and icon.
     */
    private final JButton linkButton = new JButton();

    public static FTableCellRenderer getSharedInstance() {
        return SHARED_INSTANCE;
    }

    protected FTableCellRenderer() {
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.LEFT);
        linkButton.setHorizontalAlignment(SwingConstants.LEFT);
        linkButton.setBorder(BorderFactory.createEmptyBorder());
        linkButton.setContentAreaFilled(false);
        linkButton.setFocusPainted(false);
        linkPanel.setOpaque(true);
        linkPanel.add(linkButton, BorderLayout.WEST);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Tables that are not FTables fall back to the default customizer.
        TableObjectRenderingCustomizer customizer = table instanceof FTable
                ? ((FTable) table).getTableObjectRenderingCustomizer()
                : DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();

        CompoundIcon icon = new CompoundIcon();
        // Icons the customizer returns as null are skipped, so the count does not have to match
        // the number of icons drawn.
        for (int i = 0, count = customizer.getObjectIconCount(value); i < count; i++) {
            Icon objectIcon = customizer.getObjectIcon(value, i, isSelected);
            if (objectIcon != null) {
                icon.addIcon(objectIcon);
            }
        }
        Color foreground = customizer.getObjectForeground(value, row, column, isSelected, hasFocus);
        // Selection takes priority: the selection background replaces the customizer's background
        // for a selected cell.
        Color background = isSelected ? table.getSelectionBackground() : customizer.getObjectBackground(value, row, column);
        Font font = customizer.getObjectFont(value);
        URI uri = customizer.getObjectUri(value, row, column);

        // The branch below chooses which component to fill; only the chosen one is updated, the
        // other keeps its state from an earlier cell.
        JComponent target = this;
        if (uri != null) {
            target = linkPanel;
            linkButton.setText(customizer.getObjectVisualRepresentation(table, value, row, column));
            // A CompoundIcon with no icons has width 0, so the cell shows no icon rather than an
            // empty one.
            linkButton.setIcon(icon.getIconWidth() > 0 ? icon : null);
            linkButton.setFont(font != null ? font : table.getFont());
            // Order of choice: the customizer's colour, then the selection foreground for a
            // selected cell, then LINK_COLOR.
            linkButton.setForeground(foreground != null ? foreground : isSelected ? table.getSelectionForeground() : LINK_COLOR);
        } else {
            setText(customizer.getObjectVisualRepresentation(table, value, row, column));
            setIcon(icon.getIconWidth() > 0 ? icon : null);
            setFont(font != null ? font : table.getFont());
            setForeground(foreground != null ? foreground : isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        // A null from the customizer on an unselected cell falls back to the table's own
        // background.
        target.setBackground(background != null ? background : table.getBackground());
        target.setToolTipText(customizer.getObjectToolTipText(value));
        target.setEnabled(table.isEnabled());
        // Unfocused cells get a one-pixel empty border, so the focus border does not shift the
        // content.
        target.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return target;
    }
}
