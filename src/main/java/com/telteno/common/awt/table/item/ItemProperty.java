/*
 * Describes one table column over items: its id and name, and how to read, edit, validate, display
 * and compare values.
 */
package com.telteno.common.awt.table.item;

public interface ItemProperty<Item> {
    String getId();

    String getName();

    Object getValue(Item item);

    boolean isEditable(Item item);

    void setValue(Item item, Object value);

    boolean isValueValid(Object value);

    String getVisualValueRepresentation(Item item);

    int compareValuesFor(Item item1, Item item2);
}
