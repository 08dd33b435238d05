/*
 * Returns the count that the given ItemCounter reports for an Iterable argument, boxed as an
 * Integer, and null for any other argument, including null.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.lang.IntegerUtils;

public final class ItemCounterFunction extends AbstractNumberFunction {
    private final ItemCounter counter;

    public ItemCounterFunction(ItemCounter counter) {
        this.counter = counter;
    }

    public Object getValue(Object arg) {
        if (arg instanceof Iterable) {
            return IntegerUtils.asInteger(counter.countItems((Iterable) arg));
        } else {
            return null;
        }
    }
}
