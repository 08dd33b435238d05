package com.telteno.common.awt.table;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;

import java.awt.Component;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/*
 * Table column model which can be saved and restored.
 * <p>
 * Allows hiding columns which can then be shown if needed.
 *
 */

public class FTableColumnModel extends DefaultTableColumnModel {

    /**
     * The suffix which is joined to the name of properties store property
     * which stores a comma separated list of all column IDs, 
     * to create the full name of the property (id).
     */
    public static final String COLUMN_IDS_SUFFIX = ".columnIDs";            

    /**
     * The suffix which is joined to the name of properties store property
     * which stores a comma separated list of column IDs, 
     * sorted by the column order, to create the full name of the property (id).
     */
    public static final String COLUMN_ORDER_SUFFIX = ".column.order";   
    
    /**
     * The suffix which is joined to the name of properties store property
     * which stores a comma separated list of column widths 
     * in the order of the columns, 
     * to create the full name of the property (id).
     */    
    public static final String COLUMN_WIDTH_SUFFIX = ".column.width";
    
    /**
     * The suffix which is joined to the name of properties store property
     * which stores a comma separated list of excluded (hidden) column IDs, 
     * to create the full name of the property (id).
     */        
    public static final String EXCLUDED_COLUMNS_SUFFIX = ".column.excluded";
        
    
    /**
     * Handler for the columns which have been added to the table column model
     * but not yet to the properties store.
     */
    public interface NewColumnOrderHandler {
        
        /**
         * Called when a column ID which is missing from the saved column order
         * is about to be restored. The handler may insert the new column ID
         * into {@code columnOrder} and a width into {@code columnWidths}.
         * @param newColumnId the ID of the new column
         * @param allColumnIds all column IDs
         * @param columnOrder the saved column order
         * @param columnWidths the saved column widths
         */
        public void insertNewColumn(String newColumnId, List<String> allColumnIds, List<String> columnOrder, List<Integer> columnWidths);
        
    }
    
    
    /**
     * The default handler which handles a new column by adding it to
     * the position where it was located in {@code allColumnIds} list 
     * relative to other columns.
     */
    public static final NewColumnOrderHandler DEFAULT_NEW_COLUMN_ORDER_HANDLER = new NewColumnOrderHandler() {
        public void insertNewColumn(String newColumnId, List<String> allColumnIds, List<String> columnOrder, List<Integer> columnWidths) {
            // Insertion relies on addNewColumns walking allColumnIds in order, so a new column's
            // predecessor is already placed in columnOrder even when that predecessor was itself
            // new.
            int idx = allColumnIds.indexOf(newColumnId);
            // A new first ID goes to the front, and its width slot goes to the front too, so
            // widths stay aligned with columnOrder by position.
            if(idx == 0) {
                columnOrder.add(0, newColumnId);
                // Width 0 means no saved width, so createTableColumn measures a default width
                // instead.
                columnWidths.add(0, IntegerUtils.asInteger(0));
            } else if(idx > 0) {
                // Example: with allColumnIds [a,b,c], order [c,a] and new b, b goes after a and
                // the order becomes [c,a,b].
                String prevNewColumnId = allColumnIds.get(idx-1);           
                int prevIdx = columnOrder.indexOf(prevNewColumnId);
                // If the predecessor is missing from the order, the new column is not inserted and
                // so is not created.
                if(prevIdx >= 0) {
                    int columnOrderSize = columnOrder.size();
                    columnOrder.add(prevIdx+1, newColumnId);
                    // A width slot is inserted only when the widths list covers every order entry.
                    // A shorter list would shift later widths, or the index could exceed its size.
                    if(columnWidths.size() >= columnOrderSize) {
                        columnWidths.add(prevIdx+1, IntegerUtils.asInteger(0));
                    }                        
                }
            } else {
                // This branch runs only when newColumnId is not in allColumnIds; addNewColumns
                // never calls the handler that way.
                columnOrder.add(newColumnId);
                columnWidths.add(IntegerUtils.asInteger(0));
            }            
        }
        
    };
    
    
    /**
     * Table with a sorted column, used for measuring the default column width
     * when no saved width exists.
     */
    private static JTable tableWithSortedColumn = null;
    
    
    /*
     * All columns, including hidden ones, in their display order.
     */
    private final List<TableColumn> allColumns = new ArrayList<TableColumn>(3);
    
    /*
     * Used to optimize saving of column states.
     */
    private boolean columnOrderChangedAfterRestore = false;
    private boolean columnWidthsChangedAfterRestore = false;
    
    
    public boolean columnOrderChangedAfterRestore() {
        return columnOrderChangedAfterRestore;
    }
    
    public boolean columnWidthsChangedAfterRestore() {
        return columnWidthsChangedAfterRestore;
    }
    
    /**
     * Should be called when it has been successfully saved to persistent store
     * using {@code saveColumnStates(..)} method.
     */
    public void resetColumnWidthsChangedAfterRestore() {
        columnWidthsChangedAfterRestore = false;        
    }
    
    /**
     * Restores the columns from the given persistent store (properties file or registry).
     * 
     * @param propertiesStore the persistent store to read column states from
     * @param tablePropPrefix the prefix to use for persistent store property ids
     * @param table the table to use for calculating default column width
     * @throws IllegalArgumentException if the persistent store is empty or has an invalid properties
     */
    public void restoreColumnStates(PropertiesStore propertiesStore, String tablePropPrefix, JTable table) {
        restoreColumnStates(propertiesStore, tablePropPrefix, table, DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }
    
    /**
     * Restores the columns from the given persistent store (properties file or registry).
     * 
     * @param propertiesStore the persistent store to read column states from
     * @param tablePropPrefix the prefix to use for persistent store property ids
     * @param table the table to use for calculating default column width
     * @param newColumnOrderHandler the handler to call when a new column is added (the columns which have been added to the table column model but not yet exist in the persistent store)
     * @throws IllegalArgumentException if the persistent store is empty or has an invalid properties, or the handler is null
     */
    public void restoreColumnStates(PropertiesStore propertiesStore, String tablePropPrefix, JTable table, NewColumnOrderHandler newColumnOrderHandler) throws IllegalArgumentException {
        AssertUtils.checkParamIsNotNull(newColumnOrderHandler, "newColumnOrderHandler is null");
            
        String columnIDsStr = propertiesStore.getProperty(tablePropPrefix + COLUMN_IDS_SUFFIX);
        // A missing or empty IDs property throws before any column is removed.
        if(columnIDsStr == null) throw new IllegalArgumentException("missing '" + tablePropPrefix + COLUMN_IDS_SUFFIX + "' property");
        
        List<String> columnIDs = parseIds(columnIDsStr);
        if(columnIDs.size() == 0) throw new IllegalArgumentException("empty or incorrectly formatted '" + tablePropPrefix + COLUMN_IDS_SUFFIX + "' property");
        
        // The flags are reset only after both checks above pass, so a rejected restore leaves them
        // untouched.
        this.columnOrderChangedAfterRestore = false;
        this.columnWidthsChangedAfterRestore = false;
        
        List<String> columnOrder = parseOrder(propertiesStore.getProperty(tablePropPrefix + COLUMN_ORDER_SUFFIX));
        List<Integer> savedColumnWidths = parseWidths(propertiesStore.getProperty(tablePropPrefix + COLUMN_WIDTH_SUFFIX));
        Set<String> excludedColumnIDs = parseExcluded(propertiesStore.getProperty(tablePropPrefix + EXCLUDED_COLUMNS_SUFFIX));
        
        // If saved column order is missing then create it.
        if(columnOrder.isEmpty()) {
            // Without a saved order, columns appear in the order of the IDs property.
            columnOrder.addAll(columnIDs);
        }
        
        // Remove all current columns from view and lists.
        this.removeAllColumns();
        
        // The handler edits columnOrder and savedColumnWidths in place. Both must stay
        // index-aligned, because widths are read back by position in the order.
        columnOrder = addNewColumns(columnIDs, columnOrder, savedColumnWidths, newColumnOrderHandler);
        createColumns(table, columnIDs, columnOrder, excludedColumnIDs, savedColumnWidths);
        
    }
    
    private List<String> addNewColumns(List<String> allColumnIds, List<String> columnOrderList, List<Integer>savedColumnWidths, NewColumnOrderHandler newColumnOrderHandler) {
        for(String columnId : allColumnIds) {
            if(!columnOrderList.contains(columnId)) {
                newColumnOrderHandler.insertNewColumn(columnId, allColumnIds, columnOrderList, savedColumnWidths);
            }
        }
        return columnOrderList;
    }

    private void createColumns(JTable table, List<String> allColumnIds, List<String> columnIdsToShow, Set<String> excludedColumnIds, List<Integer> savedColumnWidths) {
        for(int viewIndex=0; viewIndex < columnIdsToShow.size(); ++viewIndex) {
            String columnId = columnIdsToShow.get(viewIndex);
            // The model index is the ID's position in the IDs property, so that list must follow
            // the table model's column order.
            int modelIndex = allColumnIds.indexOf(columnId);
            // Order entries with an unknown ID create no column, but they still take up their
            // width slot, because viewIndex keeps counting.
            if(modelIndex != -1) {
                createTableColumn(table, modelIndex, columnId, excludedColumnIds, getSavedWidth(viewIndex, savedColumnWidths));
            }
        }
    }
    
    private int getSavedWidth(int viewIndex, List<Integer> savedColumnWidths) {
        if(viewIndex < savedColumnWidths.size()) {
            return savedColumnWidths.get(viewIndex).intValue();
        }
        return 0;
    }

    private void createTableColumn(JTable table, int modelIndex, String columnId, Set<String> excludedIds, int savedWidth) {
        String columnName = table.getModel().getColumnName(modelIndex);
        // Zero or negative saved widths, including unparsable ones mapped to 0, fall back to a
        // measured default.
        int width = savedWidth > 0 ? savedWidth : calcDefaultColumnWidth(table, columnName);
        FTableColumn column = new FTableColumn(modelIndex, width);
        column.setHeaderValue(columnName);
        column.setIdentifier(columnId);

        // Excluded columns go into allColumns only. They get no view slot and no property
        // listener, but they keep their place for setColumnVisible.
        if(excludedIds.contains(columnId)) {
            allColumns.add(column);
        } else {
            addColumn(column);
        }
        
    }

    /*
     * Overriden to keep track whether the column widths has been modified
     * after restoring the column states to reduce unnecessary 
     * saving of column widths. 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Any width change, including one made by table layout, marks widths as needing a save.
        if(evt.getPropertyName().equals("width")) {
            columnWidthsChangedAfterRestore = true;
        }
    }
    
    
    private int calcDefaultColumnWidth(JTable table, String columnName) {        
        FontMetrics fontMetrics = table.getFontMetrics(table.getFont());
        
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        if(headerRenderer != null) {
            // The header is rendered for column 0 of a table sorted on column 0, so the measured
            // width includes the sort arrow. One "w" is added as padding.
            Component comp = headerRenderer.getTableCellRendererComponent(
                getTableWithFirstColumnSorted(), columnName, false, false, -1, 0);                      
            return comp.getPreferredSize().width + fontMetrics.stringWidth("w");
        } else {        
            // Without a header renderer, the width is the name text plus three "w" characters.
            return fontMetrics.stringWidth(columnName + "www");
        }
    }
    

    // Needed in order to include the sort arrow width in the measured header width.
    private JTable getTableWithFirstColumnSorted() {
        // This table is created on first use and then shared by all instances.
        if(tableWithSortedColumn == null) {

            // The table has zero rows and one column. An ascending sort key on column 0 makes the
            // header renderer draw an arrow.
            DefaultTableModel tableModel = new DefaultTableModel(0, 1);
            tableWithSortedColumn = new JTable(tableModel);
            TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);          
            tableWithSortedColumn.setRowSorter(sorter);
            sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));

        }
        return tableWithSortedColumn;
    }

    private static List<String> parseIds(String columnIDsStr) {
        return StringUtils.parseCommaSeparatedValuesAsList(columnIDsStr);
    }

    private static List<String> parseOrder(String columnOrderStr) {
        List<String> columnOrder = new ArrayList<String>();        
        if(columnOrderStr != null) columnOrder.addAll(StringUtils.parseCommaSeparatedValuesAsList(columnOrderStr));
        return columnOrder;
    }

    
    private static List<Integer> parseWidths(String columnWidthsStr) {
        List<Integer> columnWidths = new ArrayList<Integer>();
        if(columnWidthsStr != null) {
            List<String> tmpColumnWidths = StringUtils.parseCommaSeparatedValuesAsList(columnWidthsStr);
            for(String columnWidthStr : tmpColumnWidths) {
                try {
                    columnWidths.add(IntegerUtils.asInteger(IntegerUtils.parseInt(columnWidthStr)));
                } catch (FNumberFormatException ex) {
                    // An unparsable width becomes 0 rather than being dropped, so later widths
                    // keep their positions.
                    columnWidths.add(IntegerUtils.asInteger(0));
                }
            }
        }
        return columnWidths;
    }

    
    private static Set<String> parseExcluded(String excludedColumnIDsStr) {
        if(excludedColumnIDsStr != null) {
            return StringUtils.parseCommaSeparatedValuesAsSet(excludedColumnIDsStr);
        }
        return Collections.<String>emptySet();
    }

        
    /**
     * Returns whether the property store lacks the key for column widths.
     * @param propertiesStore the persistent store to check
     * @param tablePropPrefix the prefix for persistent store property ids
     * @return true if there are no column widths to restore, false otherwise
     */
    public boolean noWidthsToRestore(PropertiesStore propertiesStore, String tablePropPrefix) {
        return (propertiesStore.getProperty(tablePropPrefix + COLUMN_WIDTH_SUFFIX) == null);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableColumnModel#addColumn(javax.swing.table.TableColumn)
     */
    @Override
    public void addColumn(TableColumn column) {
        // The column goes into the view first and then to the end of allColumns.
        super.addColumn(column);
        allColumns.add(column);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableColumnModel#removeColumn(javax.swing.table.TableColumn)
     */
    @Override
    public void removeColumn(TableColumn column) {
        super.removeColumn(column);
        // Removing a column through this method drops it from allColumns as well, unlike hiding it
        // with setColumnVisible.
        allColumns.remove(column);
    }

    
    public void removeAllColumns() {
        // Hidden columns are only in allColumns, so clearing that list removes them. Visible ones
        // are removed back to front through super, so indexes stay valid and this override's
        // allColumns lookup is avoided.
        allColumns.clear();        
        int cnt = getColumnCount();        
        while(--cnt >= 0) super.removeColumn(getColumn(cnt));
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableColumnModel#moveColumn(int, int)
     */
    @Override
    public void moveColumn(int columnIndex, int newIndex) {

        // The column is fetched before the move, because afterwards columnIndex refers to a
        // different column.
        TableColumn movedColumn = getColumn(columnIndex);        

        super.moveColumn(columnIndex, newIndex);

        // Store the new order of all columns.
        if(columnIndex != newIndex) {
            // Swing calls moveColumn during a drag even with equal indexes. Only real moves mark
            // the order as changed.
            columnOrderChangedAfterRestore = true;
            if(newIndex > 0) {
                // Find previous column and insert the moved after it.
                TableColumn insertAfter = getColumn(newIndex - 1);
                // The moved column goes right after its new visible left neighbour in allColumns,
                // and hidden columns keep their place. Example: allColumns A,B(hidden),C,D and
                // view A,C,D; moving D to view 1 gives allColumns A,D,B,C.
                allColumns.remove(movedColumn);
                int idx = allColumns.indexOf(insertAfter);
                allColumns.add(idx+1, movedColumn);
            } else {
                // Move at first position
                allColumns.remove(movedColumn);
                // A column moved to view index 0 also goes to the front of allColumns, ahead of
                // any leading hidden columns.
                allColumns.add(0, movedColumn);
            }        
        }

    }

    
    /** 
     * Returns whether the column with the requested index 
     * is visible in the table view.
     * @param indexAll the index of the column in all table columns
     * @return true if the column with the requested index is visible, false otherwise
     */
    public final boolean isColumnVisible(int indexAll) {
        // indexAll is a position in allColumns. tableColumns holds only the visible columns.
        TableColumn column = allColumns.get(indexAll);
        int viewIndex = tableColumns.indexOf(column);
        return (viewIndex == -1) ? false : true;        
    }    
    
    public final void setColumnVisible(int indexAll, boolean visible) {
        
        if(visible) {   // add column to table view                                                     

            // Showing a column that is already visible does nothing.
            if(isColumnVisible(indexAll) == visible) return;
            
            TableColumn col = allColumns.get(indexAll);            
            
            int viewIdx = -1;
            int virtualIdx = indexAll;
            
            // This finds the nearest visible column before indexAll, and the column is inserted
            // right after it in the view. Example: A visible, B hidden, C visible; showing B finds
            // A at view 0 and gives view A,B,C.
            while(--virtualIdx >= 0) {                
                if(isColumnVisible(virtualIdx) == true) {
                    TableColumn prevColumn = allColumns.get(virtualIdx);
                    viewIdx = tableColumns.indexOf(prevColumn);
                    ++viewIdx;
                    break;
                }
            }
            
            // With no visible predecessor, the column goes to the front of the view.
            if(viewIdx == -1) viewIdx = 0;

            insertColumnToView(col, viewIdx);
        } else {        // remove column from table view
            TableColumn col = allColumns.get(indexAll);
            // Calling super hides the column but keeps it in allColumns so it can be shown again.
            super.removeColumn(col);            
        }
        
    }
    
    
    /*
     * Inserts the column to the table view at the given index.
     */
    private void insertColumnToView(TableColumn col, int viewIndex) {
        // Inserting directly bypasses addColumn, which would append the column to allColumns a
        // second time. These steps repeat what super.addColumn does: listen for width changes,
        // drop the cached total width, and notify listeners.
        tableColumns.insertElementAt(col, viewIndex);
        col.addPropertyChangeListener(this);       
        totalColumnWidth = -1;
        fireColumnAdded(new TableColumnModelEvent(this, 0, viewIndex));
    }    
    
    /**
     * Returns the list of all column instances, including those which are not visible.
     * @return all columns
     */
    public final List<TableColumn> getAllColumns() {
        // This returns the live list, so changes made by callers alter the model's column order.
        return this.allColumns;
    }
    
    
     /**
     * Returns the index of the (virtual) column with the corresponding identifier in the table.
     * Column identifiers must be unique.
     * @param columnIdentifier the unique identifier of the column
     * @return the index of the column in the virtual table view
     * @see {@link TableColumn#getIdentifier()}
     * @throws IllegalArgumentException if the column with the given identifier was not found or identifier is null
     */
    public final int getVirtualColumnIndex(Object columnIdentifier) {
        if(columnIdentifier == null) throw new IllegalArgumentException("identifier is null");
        List<TableColumn> columns = this.allColumns;
        int cnt = columns.size();
        // The search runs backwards, so with duplicate identifiers the last match is returned.
        while(--cnt >= 0) {
            TableColumn column = columns.get(cnt);
            if(columnIdentifier.equals(column.getIdentifier())) return cnt;
        }        
        throw new IllegalArgumentException("No column with given identifier found: " + columnIdentifier);
    }
    
        
    
    /**
     * Saves all TableColumn states.     
     * @param propertiesStore the properties file or registry to save column states to
     * @param tablePropPrefix the prefix for properties file or registry key
     */
    public final void saveColumnStates(PropertiesStore propertiesStore, String tablePropPrefix) {
        saveColumnOrderAndWidths(propertiesStore, tablePropPrefix);
        saveExcludedColumns(propertiesStore, tablePropPrefix);
    }    
    
    private void saveColumnOrderAndWidths(PropertiesStore propertiesStore, String tablePropPrefix) {
        
        // Order and widths are written only after a change since the last restore. Excluded
        // columns are always written. Only the width flag can be reset.
        if(this.columnOrderChangedAfterRestore || this.columnWidthsChangedAfterRestore) {
        
            List<TableColumn> allColumns = this.allColumns;
            int colCnt = allColumns.size();
            StringBuilder columnOrder = new StringBuilder(colCnt * 10);
            StringBuilder columnWidths = new StringBuilder(colCnt * 4);

            // Add all columns which have an identifier, in their current order.
            for(int cnt=0; cnt < colCnt; ++cnt) {
                TableColumn col = allColumns.get(cnt);
                Object columnIdentifierObj = col.getIdentifier();
                // Columns without an identifier are skipped in both lists, so order and widths
                // stay the same length.
                if(columnIdentifierObj == null) continue;

                if(columnOrder.length() > 0) columnOrder.append(',');
                columnOrder.append(columnIdentifierObj);

                if(columnWidths.length() > 0) columnWidths.append(',');
                columnWidths.append(col.getWidth());
            }
            
            // Hidden columns are written too, in allColumns order, so each width lines up with its
            // order entry the way createColumns reads them back.
            propertiesStore.setProperty(tablePropPrefix + COLUMN_ORDER_SUFFIX, columnOrder.toString());
            propertiesStore.setProperty(tablePropPrefix + COLUMN_WIDTH_SUFFIX, columnWidths.toString());
            
        }
        
    }
    
    
    private void saveExcludedColumns(PropertiesStore propertiesStore, String tablePropPrefix) {
        
        // Collect all visible columns for quick lookup.        
        Set<TableColumn> viewCols = new HashSet<TableColumn>();
        
        int viewColCnt = getColumnCount();
        while(--viewColCnt >= 0) {
            TableColumn viewCol = getColumn(viewColCnt);
            viewCols.add(viewCol);
        }
        
        List<TableColumn> allColumns = this.allColumns;
        int allColCnt = allColumns.size();
        StringBuilder excludedIDs = new StringBuilder(allColCnt * 10);
        
        // Add the identifiers of all hidden columns, in their current order.
        for(int cnt=0; cnt < allColCnt; ++cnt) {
            TableColumn col = allColumns.get(cnt);
            if(viewCols.contains(col)) continue;            
            Object columnIdentifierObj = col.getIdentifier();
            if(columnIdentifierObj != null) {
                if(excludedIDs.length() > 0) excludedIDs.append(',');
                excludedIDs.append(columnIdentifierObj);
            }
        }
        
        // This is written even when no columns are hidden, as an empty string.
        propertiesStore.setProperty(tablePropPrefix + EXCLUDED_COLUMNS_SUFFIX, excludedIDs.toString());
        
    }
    
    


}
