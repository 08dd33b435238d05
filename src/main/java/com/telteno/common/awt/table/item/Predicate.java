package com.telteno.common.awt.table.item;

/**
 * A three-valued condition: TRUE, FALSE or null for unknown.
 */
public interface Predicate extends Function {

    @Override
    Boolean getValue(Object arg);
}
