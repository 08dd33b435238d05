/*
 * Swing table model with one row per item and one column per ItemProperty. Every cell read, edit
 * check and write is delegated to the column's property for that row's item. Items are replaced
 * wholesale by fill and reordered in place by sort, and each of these fires the matching table
 * events so attached tables update.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.lang.AssertUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ItemPropertiesTableModel<Item> extends AbstractTableModel {
    /**
     * Always an unmodifiable copy, so later changes to the caller's list do not alter the columns.
     */
    private List<ItemProperty<Item>> properties;
    private final List<Item> items = new ArrayList<Item>();

    public ItemPropertiesTableModel(List<? extends ItemProperty<Item>> properties) {
        AssertUtils.checkParamIsNotNull(properties);
        this.properties = Collections.unmodifiableList(new ArrayList(properties));
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return properties.size();
    }

    public String getColumnName(int column) {
        return properties.get(column).getName();
    }

    public Class<?> getColumnClass(int columnIndex) {
        // Boolean columns report Boolean.class so that JTable shows them with its checkbox
        // renderer and editor; all other columns get AbstractTableModel's Object.class.
        if (properties.get(columnIndex) instanceof BooleanItemProperty) {
            return Boolean.class;
        } else {
            return super.getColumnClass(columnIndex);
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ItemProperty<Item> itemProperty = properties.get(columnIndex);
        Item item = getItem(rowIndex);
        return itemProperty.getValue(item);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        ItemProperty<Item> itemProperty = properties.get(columnIndex);
        Item item = getItem(rowIndex);
        return itemProperty.isEditable(item);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        ItemProperty<Item> itemProperty = properties.get(columnIndex);
        Item item = getItem(rowIndex);
        // A read-only AbstractItemProperty throws here, before the update event is fired.
        itemProperty.setValue(item, value);

        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public List<ItemProperty<Item>> getProperties() {
        return properties;
    }

    public void setItemProperties(List<? extends ItemProperty<Item>> properties) {
        this.properties = Collections.unmodifiableList(new ArrayList(properties));
        // The columns may change in number and meaning, so a structure event is needed rather than
        // a data event.
        fireTableStructureChanged();
    }

    public void fill(Collection<? extends Item> items) {
        // Fires a delete for the old rows and then an insert for the new ones; for example, 3 old
        // and 5 new items give delete 0..2 then insert 0..4, and an empty collection produces only
        // the delete.
        int rowsDeleted = this.items.size();
        if (rowsDeleted > 0) {
            this.items.clear();
            fireTableRowsDeleted(0, rowsDeleted - 1);
        }
        if (items.size() > 0) {
            this.items.addAll(items);
            fireTableRowsInserted(0, items.size() - 1);
        }
    }

    public void sort(Comparator<Item> comparator) {
        Collections.sort(items, comparator);
        fireTableRowsUpdated(0, items.size() - 1);
    }

    /**
     * Returns an unmodifiable list of the current items.
     */
    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Returns a new list in the order of the given indexes; an index outside the rows throws
     * IndexOutOfBoundsException.
     */
    public List<Item> getItems(int[] rowIndexes) {
        List<Item> items = new ArrayList(rowIndexes.length);
        for (int rowIndex : rowIndexes) {
            items.add(this.items.get(rowIndex));
        }
        return items;
    }

    public Item getItem(int rowIndex) {
        return items.get(rowIndex);
    }

    /**
     * Matches with equals and returns the first match, or -1 when the item is absent.
     */
    public int getRowIndex(Item item) {
        return items.indexOf(item);
    }
}
