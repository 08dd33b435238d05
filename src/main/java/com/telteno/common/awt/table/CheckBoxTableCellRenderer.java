/*
 * Draws Boolean cells as a centred check box, using one shared component for every cell. Because
 * the same instance serves every row, each call resets the check state, colours, enabled state and
 * border, so nothing carries over from the previous cell.
 */
package com.telteno.common.awt.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders Boolean cells as a centred check box, checked for TRUE.
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

    /**
     * A single instance serves every table that uses getSharedInstance.
     */
    private static final CheckBoxTableCellRenderer SHARED_INSTANCE = new CheckBoxTableCellRenderer();

    public static CheckBoxTableCellRenderer getSharedInstance() {
        return SHARED_INSTANCE;
    }

    protected CheckBoxTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // null and non-Boolean values show unchecked.
        setSelected(Boolean.TRUE.equals(value));
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        // A cell that cannot be edited, or any cell of a disabled table, is drawn greyed.
        setEnabled(table.isEnabled() && table.isCellEditable(row, column));
        // Unfocused cells get a one-pixel empty border, so focusing a cell does not shift the box.
        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return this;
    }
}
