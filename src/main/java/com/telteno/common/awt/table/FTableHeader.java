/*
 * A Swing table header that keeps a multi-column sort state and lets the user change it by
 * clicking header cells. The state is a list of column indices, with the primary key first, plus a
 * parallel BitSet of ascending flags. A left click makes a column the primary key or flips its
 * direction, then repaints and notifies each SortingChangeListener. restoreSorting reads column
 * IDs, order, default and actual directions from a PropertiesStore, and saveSorting writes the
 * order and directions back by ID. Reordering starts off; turning it on with an FTableColumnModel
 * attaches a context-menu mouse listener.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.SortOrder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public final class FTableHeader extends JTableHeader
                                implements SortingSettingsSource
{
    static {
	// Runs once when the class is loaded, before any header is constructed.
	UiUtils.installUiPatches();
    }

    /**
     * Changed only through setSortingEnabled; every sorting getter, setter, restore and save
     * throws IllegalStateException while this is false.
     */
    private boolean sortingEnabled = false;
    /**
     * Null while sorting is disabled. Position i here pairs with bit i of sortingDirections.
     */
    private IntList sortingOrder = null;
    /**
     * Bit i set means the column at position i of sortingOrder sorts ascending; unset bits read as
     * descending.
     */
    private BitSet sortingDirections = null;
    /**
     * Indexed by column position in ids, not by sort position; null until restoreSorting runs, and
     * the click handler then treats every column as ascending by default.
     */
    private BitSet defaultSortingDirections = null;
    /**
     * initSortingOrder fills sortingOrder with positions in this list, while the click handler
     * stores model column indices, so the code treats both as the same numbering.
     */
    private List<String> ids = null;
    /**
     * Present only while sorting is enabled, so it can be removed again on disable.
     */
    private SortingChanger sortingChanger = null;
    /**
     * The context-menu listener currently attached, or null when reordering is off or the model is
     * not an FTableColumnModel.
     */
    private ContextMenuShower contextMenuShower = null;
    /**
     * When set, it is attached instead of a new ContextMenuShower the next time a listener is
     * attached; setting it does not replace one already attached.
     */
    private ContextMenuShower userContextMenuShower = null;

    /** Suffix added to the table name property to get the table column IDs property. */
    public static final String COLUMN_IDS_SUFFIX = ".columnIDs";

    /** Suffix added to the table name property to get the sorting order property. */
    public static final String SORTING_ORDER_SUFFIX = ".sorting.order";

    /** Suffix added to the table name property to get the sorting direction property.
     *  The sorting direction property refers to the actual sorting directions for
     *  the columns listed in the sorting order property: if the j'th value of the sorting
     *  direction property is <code>true</code>, the j'th column ID in the sorting order
     *  property is sorted ascendingly.
     *  <p>Note that the default sorting direction property should be used instead of the
     *  sorting direction property if there's no actual sorting order. */
    public static final String SORTING_DIRECTION_SUFFIX = ".sorting.direction";

    /** Suffix added to the table name property to get the default sorting direction property.
     *  The default sorting direction property specifies default sorting directions for all
     *  the columns in the table: the j'th value of the default sorting direction property refers
     *  to the default sorting direction of the j'th column ID in the column IDs property. If
     *  it's <code>true</code>, the j'th column is sorted ascendingly, when sorted alone.
     *  <p>Note that the default sorting direction property should be used instead of the
     *  sorting direction property if there's no actual sorting order. */
    public static final String DEFAULT_SORTING_DIRECTION_SUFFIX = ".sorting.direction.default";

    public FTableHeader() {
        super();
	init();
    }

    public FTableHeader(TableColumnModel cm) {
        super(cm);
	init();
    }

    private void init() {
	// Goes through the overriding setReorderingAllowed, so a new header starts with no
	// context-menu listener.
	setReorderingAllowed(false);
    }

    /**
     * Enabling creates an empty order and direction set and adds the click listener; disabling
     * drops them. Repeating the current value does nothing, so the listener is never added twice.
     * ids and default directions survive a disable.
     */
    public void setSortingEnabled(boolean newValue) {
        boolean oldValue = sortingEnabled;
	if (oldValue != newValue) {
	    sortingEnabled = newValue;
	    if (newValue) {
		sortingChanger = new SortingChanger();
                addMouseListener(sortingChanger);
                sortingOrder = new IntList();
                sortingDirections = new BitSet();
	    }
	    else {
		removeMouseListener(sortingChanger);
		sortingChanger = null;
                sortingOrder = null;
                sortingDirections = null;
	    }
        }
    }

    public boolean isSortingEnabled() {
        return sortingEnabled;
    }

    public IntList getSortingOrder() {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // Returns the stored list itself, so a caller's edits change the header state without
        // repaint or notification.
        return sortingOrder;
    }

    public void setSortingOrder(IntList sortingOrder) {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        this.sortingOrder = new IntList(sortingOrder);
        // Only the order is replaced; directions keep their old bits, so callers changing the
        // length should also call setSortingDirections.
        sortingChanged();
    }

    public List<SortOrder> getSortingDirections() {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // A view over the current BitSet and order list: its size follows sortingOrder. After
        // setSortingDirections replaces the BitSet, an earlier view still reads the old one.
        return new SortingDirectionsList(sortingDirections, sortingOrder);
    }

    public List<SortOrder> getDefaultSortingDirections() {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // ids and defaultSortingDirections are set only by restoreSorting; before it there are
        // none.
        if (ids == null) {
            return new ArrayList<SortOrder>();
        }
        // Size is the number of column IDs, and entry j is the default direction of ids.get(j).
        return new SortingDirectionsList(defaultSortingDirections, ids);
    }

    public void setSortingDirections(List<SortOrder> sortingDirections) {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // Anything other than ASCENDING, including UNSORTED, is stored as descending; e.g.
        // [ASCENDING, UNSORTED] becomes bit 0 set, bit 1 clear.
        int sortingColumnCount = sortingDirections.size();
        BitSet sortingDirectionsSet = new BitSet(sortingColumnCount);
        for (int i = 0; i < sortingColumnCount; i++) {
            sortingDirectionsSet.set(i, sortingDirections.get(i) ==
                    SortOrder.ASCENDING);
        }
        this.sortingDirections = sortingDirectionsSet;
        sortingChanged();
    }

    public void setContextMenuShower(ContextMenuShower contextMenuShower)
    {
        this.userContextMenuShower = contextMenuShower;
    }

    /**
     * The listener is attached only when reordering turns on with an FTableColumnModel; every
     * other change removes it. An unchanged value does nothing.
     */
    public void setReorderingAllowed(boolean reorderingAllowed) {
        boolean reorderingWasAllowed = getReorderingAllowed();
        if (reorderingWasAllowed != reorderingAllowed) {
            super.setReorderingAllowed(reorderingAllowed);
            if (reorderingAllowed &&
                getColumnModel() instanceof FTableColumnModel) {
                if (userContextMenuShower == null) {
                    contextMenuShower = new ContextMenuShower();
                }
                else {
                    contextMenuShower = userContextMenuShower;
                }
                contextMenuShower.init(this);
                addMouseListener(contextMenuShower);
            }
            else {
                removeMouseListener(contextMenuShower);
                contextMenuShower = null;
            }
        }
    }

    /**
     * Re-decides the context-menu listener for the new model, using the same rule as
     * setReorderingAllowed.
     */
    public void setColumnModel(TableColumnModel columnModel) {
        TableColumnModel prevColumnModel = getColumnModel();
        if (prevColumnModel != columnModel) {
            super.setColumnModel(columnModel);
            // The previous menu listener goes, so only one menu shows.
            removeMouseListener(contextMenuShower);
            if (getReorderingAllowed() &&
                getColumnModel() instanceof FTableColumnModel) {
                if (userContextMenuShower == null) {
                    contextMenuShower = new ContextMenuShower();
                }
                else {
                    contextMenuShower = userContextMenuShower;
                }
                contextMenuShower.init(this);
                addMouseListener(contextMenuShower);
            }
            else {
                removeMouseListener(contextMenuShower);
                contextMenuShower = null;
            }
        }
    }

    /**
     * A right-button press is handled with reordering switched off, so it cannot start a column
     * drag. super.setReorderingAllowed is used so the context-menu listener is not removed and
     * re-added, and the previous setting is restored afterwards.
     */
    protected void processMouseEvent(MouseEvent e) {
	if (e.getID() == MouseEvent.MOUSE_PRESSED &&
            (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            boolean reorderingAllowed = getReorderingAllowed();
            // Temporarily disable reordering:
            super.setReorderingAllowed(false);
            super.processMouseEvent(e);
            super.setReorderingAllowed(reorderingAllowed);
        }
        else {
            super.processMouseEvent(e);
        }
    }


    /** @throws IllegalArgumentException if the sorting properties can't be read. */
    public void restoreSorting(PropertiesStore settings, String tablePropPrefix)
        throws IllegalArgumentException
    {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // The column IDs property is required; order and direction properties may be missing.
        String idsStr = settings.getProperty(tablePropPrefix + COLUMN_IDS_SUFFIX);
        if (idsStr == null) {
            throw new IllegalArgumentException("missing '" + tablePropPrefix +
                                               COLUMN_IDS_SUFFIX + "' property");
        }
        // ids is assigned before the emptiness check, so a rejected empty property leaves ids
        // empty and saveSorting then writes nothing.
        ids = parseIDs(idsStr);
        int columnCount = ids.size();
        if (columnCount == 0) {
            throw new IllegalArgumentException("empty or incorrectly formatted '" +
                                               tablePropPrefix + COLUMN_IDS_SUFFIX +
                                               "' property");
        }
        // Order must be read first and defaults before actual directions: initSortingDirection
        // sizes its BitSet from sortingOrder and fills gaps from defaultSortingDirections.
        initSortingOrder(
            settings,
            tablePropPrefix + SORTING_ORDER_SUFFIX,
            ids
        );
        initDefaultSortingDirection(
            settings,
            tablePropPrefix + DEFAULT_SORTING_DIRECTION_SUFFIX,
            ids
        );
        initSortingDirection(
            settings,
            tablePropPrefix + SORTING_DIRECTION_SUFFIX
        );
    }

    private static List<String> parseIDs(String idsStr) {
        // Commas and spaces are both delimiters and repeated ones collapse, so "a, b,,c" gives [a,
        // b, c]; duplicate IDs are kept.
        StringTokenizer tokenizer = new StringTokenizer(idsStr, ", ");
        int idCount = tokenizer.countTokens();
        List<String> ids = new ArrayList<String>(idCount);
        for (int i = 0; i < idCount; i++) {
            String id = tokenizer.nextToken();
            ids.add(id);
        }
        return ids;
    }
    

    private void initSortingOrder(PropertiesStore settings,
                                  String sortingOrderPropertyName,
                                  List<String> ids)
    {
        // Reuses the existing list, so a restore replaces any order set by clicks.
        sortingOrder.clear();
        sortingOrder.ensureCapacity(ids.size());
        String sortingOrderProperty = settings.getProperty(sortingOrderPropertyName);

        if (sortingOrderProperty != null) {
            StringTokenizer tokenizer = new StringTokenizer(
                                                sortingOrderProperty,
                                                ", "
                                            );
            while (tokenizer.hasMoreTokens()) {
                String sortingColumn = tokenizer.nextToken();
                // Unknown IDs are skipped. With ids [name, size, date], the property "date,x,name"
                // yields [2, 0].
                int i = ids.indexOf(sortingColumn);
                if (i != -1) {
                    sortingOrder.add(i);
                }
            }
        }
    }

    private void initDefaultSortingDirection(PropertiesStore settings,
                                             String defaultSortingDirectionPropertyName,
                                             List<String> ids)
    {
        String defaultSortingDirectionProperty = settings.getProperty(
                                                    defaultSortingDirectionPropertyName
                                                );
        // A missing property acts as empty, so every column falls through to the ascending fill
        // below.
        if (defaultSortingDirectionProperty == null) {
            defaultSortingDirectionProperty = "";
        }
        int columnCount = ids.size();
        StringTokenizer tokenizer = new StringTokenizer(
                                            defaultSortingDirectionProperty,
                                            ", "
                                        );
        // Validation pass: one token other than true or false (any case) makes the whole property
        // be replaced by the store's default value.
        for (; tokenizer.hasMoreTokens();) {
            String sortingDirection = tokenizer.nextToken();
            if ((!sortingDirection.equalsIgnoreCase("true")) &&
                (!sortingDirection.equalsIgnoreCase("false"))) {
                defaultSortingDirectionProperty = settings.getDefaultPropertyValue(
                                                      defaultSortingDirectionPropertyName
                                                  );
                break;
            }
        }
        defaultSortingDirections = new BitSet(columnCount);
        tokenizer = new StringTokenizer(defaultSortingDirectionProperty, ", ");
        int i = 0;
        // Tokens past the column count are ignored, and each "false" clears its bit. With 3
        // columns, "false" gives column 0 descending and columns 1 and 2 ascending.
        for (; (i < columnCount) && tokenizer.hasMoreTokens(); i++) {
            String sortingDirection = tokenizer.nextToken();
            if (sortingDirection.equalsIgnoreCase("true")) {
                defaultSortingDirections.set(i);
            }
        }
        // The sorting direction will be "true" if it's left unspecified:
        for (; i < columnCount; i++) {
            defaultSortingDirections.set(i);
        }
    }
    

    private void initSortingDirection(PropertiesStore settings,
                                      String sortingDirectionPropertyName)
    {
        String sortingDirectionProperty = settings.getProperty(
                                            sortingDirectionPropertyName
                                          );
        if (sortingDirectionProperty == null) {
            sortingDirectionProperty = "";
        }
        StringTokenizer tokenizer = new StringTokenizer(
                                            sortingDirectionProperty,
                                            ", "
                                        );
        for (; tokenizer.hasMoreTokens();) {
            String sortingDirection = tokenizer.nextToken();
            if ((!sortingDirection.equalsIgnoreCase("true")) &&
                (!sortingDirection.equalsIgnoreCase("false"))) {
                sortingDirectionProperty = settings.getDefaultPropertyValue(
                                                sortingDirectionPropertyName
                                           );
                break;
            }
        }
        // The length comes from the restored order, so stored flags beyond the number of sort
        // columns are ignored.
        int sortingColumnCount = sortingOrder.size();
        sortingDirections = new BitSet(sortingColumnCount);
        tokenizer = new StringTokenizer(sortingDirectionProperty, ", ");
        int i = 0;
        for (; (i < sortingColumnCount) && tokenizer.hasMoreTokens(); i++) {
            String sortingDirection = tokenizer.nextToken();
            if (sortingDirection.equalsIgnoreCase("true")) {
                sortingDirections.set(i);
            }
        }
        // Columns without stored sorting direction information
        // get their default sorting directions:
        for (; i < sortingColumnCount; i++) {
            // The order entry maps sort position to column position. With order [2, 0] and the
            // property "false", position 0 is descending and position 1 takes column 0's default.
            if (defaultSortingDirections.get(sortingOrder.getInt(i))) {
                sortingDirections.set(i);
            }
        }
    }
        

    /**
     * Only the order and the actual directions are written. The column IDs and default directions
     * are read by restoreSorting but never saved here. The order is written by column ID, so
     * without IDs, before a successful restoreSorting, nothing is written.
     */
    public void saveSorting(PropertiesStore settings, String tablePropPrefix) {
        if (!sortingEnabled) {
            throw new IllegalStateException("sorting is disabled");
        }
        // Without restored IDs the order can't be turned into column IDs, so nothing is written.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        saveSortingOrder(settings, tablePropPrefix + SORTING_ORDER_SUFFIX);
        saveSortingDirection(settings, tablePropPrefix + SORTING_DIRECTION_SUFFIX);
    }

    private void saveSortingOrder(PropertiesStore settings, String sortingOrderPropertyName) {
        int sortingColumnCount = sortingOrder.size();
        StringBuilder newSortingOrderBuffer = new StringBuilder(sortingColumnCount*2);
        for (int i = 0; i < sortingColumnCount; i++) {
            if (i > 0) {
                newSortingOrderBuffer.append(',');
            }
            // Converts each stored index back to its ID, so every index must be below ids.size().
            newSortingOrderBuffer.append(ids.get(sortingOrder.getInt(i)));
        }
        String newSortingOrder = newSortingOrderBuffer.toString();
        settings.setProperty(sortingOrderPropertyName, newSortingOrder);
    }

    private void saveSortingDirection(PropertiesStore settings, String sortingDirectionPropertyName) {
        int sortingColumnCount = sortingOrder.size();
        StringBuilder newSortingDirectionsBuffer = new StringBuilder(sortingColumnCount*6);
        for (int i = 0; i < sortingColumnCount; i++) {
            if (i > 0) {
                newSortingDirectionsBuffer.append(',');
            }
            // append(boolean) writes "true" or "false"; two sort columns with only bit 0 set give
            // "true,false", the form initSortingDirection reads back.
            newSortingDirectionsBuffer.append(sortingDirections.get(i));
        }
        String newSortingDirections = newSortingDirectionsBuffer.toString();
        settings.setProperty(sortingDirectionPropertyName, newSortingDirections);
    }

    public void addSortingChangeListener(SortingChangeListener l) {
        // Uses JComponent's listenerList, keyed by SortingChangeListener.CLASS so these entries
        // stay apart from other listener types there.
        listenerList.add(SortingChangeListener.CLASS, l);
    }

    public void removeSortingChangeListener(SortingChangeListener l) {
        listenerList.remove(SortingChangeListener.CLASS, l);
    }

    private void fireSortingChanged() {
        SortingChangeEvent e = null;
        Object[] listeners = listenerList.getListenerList();
        // The list holds class/listener pairs, so stepping by two from the end notifies the most
        // recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if ( (listeners[i]) == SortingChangeListener.CLASS ) {
                try {
                    SortingChangeListener l = (SortingChangeListener)listeners[i+1];
                    // The event is built once, on the first matching listener, and shared by all
                    // of them.
                    if (e == null) {
                        e = new SortingChangeEvent(
                                this,
                                getSortingOrder(),
                                getSortingDirections(),
                                0
                            );
                    }
                    l.sortingChanged(e);
                } catch (RuntimeException ex) {
                    // A RuntimeException from one listener is logged, and the remaining listeners
                    // are still notified.
                    ErrorLog.log(ex);
                }
            }
        }
    }


    /**
     * Click listener that edits sortingOrder and sortingDirections in place and then calls
     * sortingChanged.
     */
    private final class SortingChanger extends MouseAdapter {
	public void mouseClicked(MouseEvent e) {
            // Skips clicks another listener has already consumed.
            if (!e.isConsumed()) {
		Point point = e.getPoint();
		TableColumnModel columnModel = getColumnModel();
		// Returns -1 when x is past the last column, and such clicks are ignored.
		int index = columnModel.getColumnIndexAtX(point.x);
                if (index != -1) {
                    Rectangle headerRect = getHeaderRect(index);
                    // Avoiding the resize area
                    headerRect.grow(-3, 0);
		    if (point.x >= headerRect.x &&
			point.x < headerRect.x + headerRect.width) {
			// Only left-button clicks change the sort.
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                            int modelColumnIndex =
				columnModel.getColumn(index).getModelIndex();
                            // Clicking the current primary column only flips its direction.
                            if (sortingOrder.size() != 0 &&
                                sortingOrder.getInt(0) == modelColumnIndex) {
                                boolean sortingDirection = sortingDirections.get(0);
                                if (sortingDirection) {
                                    sortingDirections.clear(0);
                                }
                                else {
                                    sortingDirections.set(0);
                                }
                            }
                            else {
                                // Any other column moves or is inserted to position 0, and the
                                // flags of the positions before it shift right by one. With order
                                // [0, 2, 1], flags [T, F, T], clicking column 1 gives [1, 0, 2],
                                // flags [default, T, F].
                                int i = sortingOrder.indexOf(modelColumnIndex);
                                int directionsToMove;
                                if (i == -1) {
                                    sortingOrder.insert(0, modelColumnIndex);
                                    // length() is one past the highest set bit, and the bits above
                                    // it are already clear, so shifting that many moves every
                                    // ascending flag up one place.
                                    directionsToMove = sortingDirections.length();
                                }
                                else {
                                    sortingOrder.move(i, 0);
                                    directionsToMove = i;
                                }
                                // Copying from high to low moves each bit before its slot is
                                // overwritten.
                                for (int j = directionsToMove; --j >= 0; ) {
                                    boolean direction = sortingDirections.get(j);
                                    if (direction) {
                                        sortingDirections.set(j+1);
                                    }
                                    else {
                                        sortingDirections.clear(j+1);
                                    }
                                }
                                // A column that becomes primary takes its default direction, or
                                // ascending when no defaults have been restored.
                                if (defaultSortingDirections == null ||
                                    defaultSortingDirections.get(modelColumnIndex)) {
                                    sortingDirections.set(0);
                                }
                                else {
                                    sortingDirections.clear(0);
                                }
                            }
                            // Marks the click as handled, so listeners that check isConsumed can
                            // skip it.
                            e.consume();
                            sortingChanged();
			}
		    }
		}
	    }
	}
    }

    private void sortingChanged() {
        // Repaints the whole header at once, before listeners are notified.
        paintImmediately(0, 0, getWidth(), getHeight());
        fireSortingChanged();
    }

    /** Redirects the indexed <code>get</code> call to a <code>BitSet</code>
        and the <code>size</code> call to a <code>Collection</code>. The
        caller must make sure that the size of the <code>Collection</code>
        fits with the bits used in the <code>BitSet</code>. */
    private final static class SortingDirectionsList extends AbstractList<SortOrder> {
        /**
         * Held by reference, so the list reflects later changes to this BitSet.
         */
        private final BitSet directions;
        /**
         * Only size() is used; it must not exceed the bits the caller means to expose.
         */
        private final Collection sizeSource;

        SortingDirectionsList(BitSet directions, Collection sizeSource) {
            this.directions = directions;
            this.sizeSource = sizeSource;
        }

        public SortOrder get(int i) {
            // Never returns UNSORTED; any unset bit, including ones past the used range, reads as
            // DESCENDING.
            return (directions.get(i) ? SortOrder.ASCENDING : SortOrder.DESCENDING);
        }

        public int size() {
            return sizeSource.size();
        }
    }
}
