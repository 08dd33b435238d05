/*
 * Negates the nested predicate's result, passing null through unchanged so that an unknown stays
 * unknown.
 */
package com.telteno.common.awt.table.item;

public final class Not extends AbstractPredicate {
    private final Predicate nested;

    public Not(Predicate nested) {
        this.nested = nested;
    }

    public Boolean getValue(Object arg) {
        Boolean value = nested.getValue(arg);
        if (value == null) {
            return null;
        }
        return !value;
    }
}
