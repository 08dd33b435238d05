package com.telteno.common.awt.table.item;

/**
 * A function of an item, or of an Iterable of items.
 */
public interface Function {

    Object getValue(Object arg);
}
