package com.telteno.common.awt.table.item;

/**
 * Counts the items of an Iterable that it is interested in.
 */
public interface ItemCounter {

    int countItems(Iterable<?> items);
}
