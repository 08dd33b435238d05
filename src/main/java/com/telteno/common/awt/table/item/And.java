/*
 * Three-valued AND over the nested predicates, evaluated in order: the first null or FALSE
 * decides. So [TRUE, null, FALSE] gives null, [FALSE, null] gives FALSE, and an empty list gives
 * TRUE.
 */
package com.telteno.common.awt.table.item;

import java.util.List;

public final class And extends CompoundPredicate {
    public And(List<Predicate> nestedPredicates) {
        super(nestedPredicates);
    }

    @Override
    public Boolean getValue(Object arg) {
        for (Predicate predicate : nestedPredicates) {
            Boolean value = predicate.getValue(arg);
            if (value == null) {
                return null;
            }
            if (Boolean.FALSE.equals(value)) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
}
