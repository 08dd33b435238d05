/*
 * Table whose rows are the items of an ItemPropertiesTableModel. They are sorted with a comparator
 * built from the model, and they stay sorted when sorting is enabled or alwaysSorted is set. Both
 * fill and sort go through runKeepingSelection: it records the selected items before the change,
 * then reselects the same items (by equals) afterwards and scrolls them into view. restoreUiState
 * passes the property ids as column ids, so saved column state follows properties rather than
 * positions.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.awt.FTable;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.PropertiesStore;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

public class ItemsTable<Item> extends FTable {
    private Comparator<Item> comparator;
    private boolean alwaysSorted = false;

    public ItemsTable(String name) {
        this(name, (ItemPropertiesTableModel<Item>) null);
    }

    public ItemsTable(String name, List<? extends ItemProperty<Item>> properties) {
        this(name, new ItemPropertiesTableModel<Item>(properties));
    }

    public ItemsTable(String name, ItemPropertiesTableModel<Item> model) {
        super(model);
        setName(name);
    }

    @Override
    protected void initializeLocalVars() {
        super.initializeLocalVars();
        // The display text for every cell comes from the column's property through the shared
        // ItemRenderingCustomizer.
        setTableObjectRenderingCustomizer(ItemRenderingCustomizer.itemRenderingCustomizer(this));
        // A change to the sorting columns or order reorders the rows while keeping the selection.
        addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent event) {
                sort();
            }
        });
    }

    @Override
    protected TableModel createDefaultDataModel() {
        // An empty model with no columns, so the cast in getModel holds even before a real model
        // is set.
        return new ItemPropertiesTableModel<Item>(Collections.<ItemProperty<Item>>emptyList());
    }

    @Override
    public ItemPropertiesTableModel<Item> getModel() {
        return (ItemPropertiesTableModel<Item>) super.getModel();
    }

    @Override
    public void setModel(TableModel newModel) {
        // Only ItemPropertiesTableModel is accepted, which the cast in getModel relies on; each
        // new model also gets a fresh comparator, replacing any set through setComparator.
        AssertUtils.checkParam(newModel instanceof ItemPropertiesTableModel);
        super.setModel(newModel);
        setComparator(new ItemPropertyComparator<Item>(getModel(), this));
    }

    public Comparator<Item> getComparator() {
        return comparator;
    }

    public void setComparator(Comparator<Item> comparator) {
        this.comparator = comparator;
    }

    public boolean isAlwaysSorted() {
        return alwaysSorted;
    }

    public void setAlwaysSorted(boolean alwaysSorted) {
        this.alwaysSorted = alwaysSorted;
    }

    public void fill(final Collection<? extends Item> items) {
        runKeepingSelection(new Runnable() {
            public void run() {
                getModel().fill(items);
                // New items are sorted before the selection is restored, so the reselected rows
                // are at their sorted positions.
                if (isSortingEnabled() || alwaysSorted) {
                    doSort();
                }
            }
        });
        // After the restore, the first row is selected if none of the old items remain selected.
        initSelectionIfNeeded();
    }

    /**
     * In case we didn't have anything selected, select the first item (if any exist).
     */
    private void initSelectionIfNeeded() {
        if (getSelectedRowCount() == 0 && getRowCount() > 0) {
            setRowSelectionInterval(0, 0);
        }
    }

    public void sort() {
        runKeepingSelection(new Runnable() {
            public void run() {
                doSort();
            }
        });
    }

    private void doSort() {
        getModel().sort(comparator);
    }

    private void runKeepingSelection(Runnable action) {
        // Items rather than row indexes are kept, since filling or sorting moves rows.
        List<Item> selectedItems = getSelectedItems();
        action.run();
        setSelectedItems(selectedItems);
    }

    public List<Item> getSelectedItems() {
        return getModel().getItems(getSelectedRows());
    }

    public Item getSelectedItem() {
        // Returns null both when nothing is selected and when more than one row is selected.
        if (getSelectedRowCount() != 1) {
            return null;
        }
        return getModel().getItem(getSelectedRow());
    }

    public boolean setSelectedItem(Item item) {
        int rowSelectionIndex = getModel().getItems().indexOf(item);
        // An item that is not in the model leaves the selection as it is and returns false.
        if (rowSelectionIndex != -1) {
            setRowSelectionInterval(rowSelectionIndex, rowSelectionIndex);
            scrollRectToVisible(getCellRect(rowSelectionIndex, 0, true));
            return true;
        }
        return false;
    }

    public void setSelectedItems(List<Item> items) {
        clearSelection();
		Rectangle rect = null;
        // Column 0's cell rect is moved to x = -getX(), the table's left edge as visible within
        // its parent, and made 1 pixel wide, so scrolling only moves vertically; for example, a
        // table scrolled right by 200 pixels has getX() = -200, and the rect starts at 200.
        int x = -getX();
        for (Item item : items) {
            final int rowSelectionIndex = getModel().getItems().indexOf(item);
            if (rowSelectionIndex != -1) {
                addRowSelectionInterval(rowSelectionIndex, rowSelectionIndex);
                Rectangle cellRect = getCellRect(rowSelectionIndex, 0, true);
                cellRect.x = x;
                cellRect.width = 1;
                if (rect == null) {
                    rect = cellRect;
                } else {
                    // The union covers every selected row that was found, so all of them are
                    // scrolled to in a single call.
                    rect = rect.union(cellRect);
                }
            }
        }
        // Nothing is scrolled when none of the items are present.
        if (rect != null) {
            scrollRectToVisible(rect);
        }
    }

    @Override
    public void restoreUiState(PropertiesStore store, String tablePropPrefix) {
        List<ItemProperty<Item>> properties = getModel().getProperties();
        List<String> columnIds = new ArrayList<String>(properties.size());
        for (ItemProperty<Item> property : properties) {
            columnIds.add(property.getId());
        }
        restoreUiState(store, tablePropPrefix, columnIds);
	}
}
