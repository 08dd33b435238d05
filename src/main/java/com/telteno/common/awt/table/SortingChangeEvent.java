/*
 * Carries a table's new sorting to listeners: the model columns by priority, their directions and
 * an int x, each stored as passed in and returned by its getter.
 */
package com.telteno.common.awt.table;

import java.util.EventObject;
import java.util.List;

import javax.swing.SortOrder;

import com.telteno.common.util.IntList;

/**
 * The new sorting of a table.
 */
public class SortingChangeEvent extends EventObject {

    private final IntList sortingOrder;
    /**
     * Matched by position with sortingOrder: the direction at i belongs to the column at i.
     */
    private final List<SortOrder> sortingDirections;
    private final int x;

    /**
     * The lists are stored by reference, so later changes to them show through this event.
     */
    public SortingChangeEvent(Object source, IntList sortingOrder, List<SortOrder> sortingDirections, int x) {
        super(source);
        this.sortingOrder = sortingOrder;
        this.sortingDirections = sortingDirections;
        this.x = x;
    }

    public IntList getSortingOrder() {
        return sortingOrder;
    }

    public List<SortOrder> getSortingDirections() {
        return sortingDirections;
    }

    public int getX() {
        return x;
    }
}
