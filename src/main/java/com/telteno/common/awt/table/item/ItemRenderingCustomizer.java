/*
 * Supplies the cell display text for an ItemsTable from the column's ItemProperty instead of from
 * the cell value's own text.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;

import javax.swing.JTable;

public class ItemRenderingCustomizer<Item> extends DefaultObjectRenderingCustomizer {
    private static final ItemRenderingCustomizer INSTANCE = new ItemRenderingCustomizer();

    /**
     * One shared instance serves every table and is cast to the caller's item type; it keeps no
     * per-table state.
     */
    public static <T> ItemRenderingCustomizer<T> itemRenderingCustomizer(ItemsTable<T> table) {
        return (ItemRenderingCustomizer<T>) INSTANCE;
    }

    @Override
    public String getObjectVisualRepresentation(JTable table, Object value, int row, int column) {
        if (table instanceof ItemsTable) {
            ItemPropertiesTableModel<Item> model = getItemPropertiesTableModel(table);
            // The view column is mapped to the model column so reordered columns still find their
            // property; rows outside the model fall through to the default text.
            ItemProperty<Item> itemProperty = model.getProperties().get(table.convertColumnIndexToModel(column));
             if (row >= 0 && row < model.getRowCount()) {
                Item item = model.getItem(row);
                return itemProperty.getVisualValueRepresentation(item);
            }
        }
        return super.getObjectVisualRepresentation(table, value, row, column);
    }

    private ItemPropertiesTableModel<Item> getItemPropertiesTableModel(JTable table) {
        return (ItemPropertiesTableModel) table.getModel();
    }
}
