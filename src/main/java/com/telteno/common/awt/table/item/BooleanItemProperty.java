package com.telteno.common.awt.table.item;

/**
 * A property whose values are Booleans, shown as check boxes. Editable subclasses override
 * {@link #isEditable(Object)} and {@link #setValue(Object, Object)}.
 */
public abstract class BooleanItemProperty<Item> extends AbstractItemProperty<Item> {

    protected BooleanItemProperty(String name, String id) {
        super(name, id);
    }

    @Override
    public abstract Boolean getValue(Item item);
}
