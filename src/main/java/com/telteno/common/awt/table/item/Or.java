/*
 * Three-valued OR over the nested predicates, evaluated in order: the first null or TRUE decides.
 * So [TRUE, null] gives TRUE, [null, TRUE] gives null, and an empty list gives FALSE.
 */
package com.telteno.common.awt.table.item;

import java.util.List;

public final class Or extends CompoundPredicate {
    public Or(List<Predicate> nestedPredicates) {
        super(nestedPredicates);
    }

    @Override
    public Boolean getValue(Object arg) {
        for (Predicate predicate : nestedPredicates) {
            Boolean value = predicate.getValue(arg);
            if (value == null) {
                return null;
            }
            if (Boolean.TRUE.equals(value)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
