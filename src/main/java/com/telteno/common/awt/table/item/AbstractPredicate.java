package com.telteno.common.awt.table.item;

/**
 * Base class of the predicates.
 */
public abstract class AbstractPredicate implements Predicate {
}
