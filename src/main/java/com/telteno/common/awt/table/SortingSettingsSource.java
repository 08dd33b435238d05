package com.telteno.common.awt.table;

import java.util.List;

import javax.swing.SortOrder;

import com.telteno.common.util.IntList;

/**
 * Holds the sorting state of a table: the model columns by priority and their directions.
 */
public interface SortingSettingsSource {

    IntList getSortingOrder();

    void setSortingOrder(IntList sortingOrder);

    List<SortOrder> getSortingDirections();

    void setSortingDirections(List<SortOrder> sortingDirections);
}
