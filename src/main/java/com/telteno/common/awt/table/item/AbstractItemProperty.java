/*
 * Base for a table column that reads one value from each item. The name and id are fixed at
 * construction, and values are read-only by default. Both the display text and the sort order
 * derive from getValue.
 */
package com.telteno.common.awt.table.item;

public abstract class AbstractItemProperty<Item> implements ItemProperty<Item> {
    private final String name;
    private final String id;

    protected AbstractItemProperty(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isEditable(Item item) {
        return false;
    }

    /**
     * Editable subclasses override this to store the value; the base only rejects writes to items
     * that are not editable.
     */
    public void setValue(Item item, Object value) {
        if (!isEditable(item)) {
            throw new UnsupportedOperationException();
        }
    }

    public boolean isValueValid(Object value) {
        return true;
    }

    public String getVisualValueRepresentation(Item item) {
        Object value = getValue(item);
        return value != null ? value.toString() : "";
    }

    /**
     * Order rules: the same reference or two nulls are equal, and null sorts first. Two strings
     * compare case-insensitively ("apple" before "Banana"), other Comparables use their natural
     * order, and anything else compares by display text, ignoring case.
     */
    public int compareValuesFor(Item item1, Item item2) {
        Object value1 = getValue(item1);
        Object value2 = getValue(item2);
        if (value1 == value2) {
            return 0;
        }
        if (value1 == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }
        if (value1 instanceof String && value2 instanceof String) {
            return String.CASE_INSENSITIVE_ORDER.compare((String) value1, (String) value2);
        }

        if (value1 instanceof Comparable && value2 instanceof Comparable) {
            return ((Comparable) value1).compareTo(value2);
        }
        return getVisualValueRepresentation(item1).compareToIgnoreCase(getVisualValueRepresentation(item2));
    }
}
