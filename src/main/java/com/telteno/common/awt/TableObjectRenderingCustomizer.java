package com.telteno.common.awt;

import javax.swing.JTable;

/**
 * Customizes how objects are rendered in a table.
 */
public interface TableObjectRenderingCustomizer extends ObjectRenderingCustomizer {

    /**
     * The text shown for obj at the given view row and column.
     */
    String getObjectVisualRepresentation(JTable table, Object obj, int row, int column);
}
