/*
 * Base for predicates built from a list of other predicates, kept in a protected field that
 * subclasses read directly.
 */
package com.telteno.common.awt.table.item;

import java.util.List;

/**
 * A predicate combining nested predicates.
 */
public abstract class CompoundPredicate extends AbstractPredicate {

    protected final List<Predicate> nestedPredicates;

    protected CompoundPredicate(List<Predicate> nestedPredicates) {
        this.nestedPredicates = nestedPredicates;
    }
}
