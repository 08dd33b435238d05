package com.telteno.common.awt.table.item;

import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;

import com.telteno.common.util.IntList;

/**
 * Orders items by the table's sorting columns: the first column whose properties differ decides,
 * reversed for a descending column. All items are equal while sorting is disabled.
 */
public class ItemPropertyComparator<Item> implements Comparator<Item> {

    private final ItemPropertiesTableModel<Item> model;
    private final ItemsTable<Item> table;

    /**
     * Only stores its arguments: the table may not be fully constructed yet.
     */
    public ItemPropertyComparator(ItemPropertiesTableModel<Item> model, ItemsTable<Item> table) {
        this.model = model;
        this.table = table;
    }

    @Override
    public int compare(Item item1, Item item2) {
        if (!table.isSortingEnabled()) {
            return 0;
        }
        IntList order = table.getSortingOrder();
        List<SortOrder> directions = table.getSortingDirections();
        for (int i = 0; i < order.size(); i++) {
            int c = model.getProperties().get(order.getInt(i)).compareValuesFor(item1, item2);
            if (c != 0) {
                return directions.get(i) == SortOrder.DESCENDING ? -c : c;
            }
        }
        return 0;
    }
}
