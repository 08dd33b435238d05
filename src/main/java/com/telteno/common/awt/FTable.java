/*
 * Extends the standard Swing table with its own cell behaviour, scrolling shortcuts, column sizing
 * and sorting access. Mouse moves and clicks go through a shared hit test on the renderer's
 * button. A Boolean cell is toggled in the model, a cell with a URI fires a hyperlink activation,
 * and any other double-click fires a plain action event to registered listeners. Two flags carry
 * state between callbacks: the header listener raises resizingMode so removeEditor keeps the
 * editor during a column resize, and processKeyBinding keeps the current key event so
 * editCellAt(int, int) can pass it on. Sorting calls and saving or restoring UI state are handed
 * to FTableHeader and FTableColumnModel, and a PropertiesStore holds the persisted values.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.table.CheckBoxTableCellRenderer;
import com.telteno.common.awt.table.FTableCellEditor;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FTable
    extends JTable
    implements SortingSettingsSource
{
    /**
     * A separate table instance that setRowHeightToFitIcon uses to prepare the shared text
     * renderer, so measuring row height never sets up a renderer against a live table.
     */
    private static final FTable fakeTable;

    static
    {
        // The UI patches are installed before fakeTable is built, so the first FTable created by
        // this class already runs with them.
        UiUtils.installUiPatches();

        fakeTable = new FTable();
    }

    /**
     * Bits are indexed by view column index, because isToolTipActual receives the index from
     * columnAtPoint. A flag therefore follows the column's position on screen, not its model
     * column.
     */
    private final BitSet alwaysShowToolTipForColumns = new BitSet();
    private boolean showToolTip = true;
    /**
     * This field has no initializer and is created on demand in setTableHeader. That override can
     * run while the JTable constructor is still running, and a field initializer would then
     * overwrite the listener that had already been attached to the header.
     */
    private ColumnSizeAdjuster columnSizeAdjuster;
    /**
     * Bounds of the link cell last repainted with the hand cursor over its button. mouseMoved
     * repaints it again once the pointer leaves, so any hover effect is cleared.
     */
    private Rectangle lastTableCellRectangleRepaintedForMouseMove = null;
    /**
     * Set by ColumnSizeAdjuster while a header border is pressed or auto-sized. removeEditor reads
     * it to keep the current editor in place.
     */
    private boolean resizingMode = false;
    /**
     * Holds the key event only while processKeyBinding runs. At all other times it is null.
     */
    private KeyEvent lastKeyEvent = null;

    public FTable()
    {
        this(null);
    }

    public FTable(TableModel dm)
    {
        this(dm, null, null, null);
    }

    public FTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm,
        String name)
    {
        // Field initializers such as modelListener run only after this call returns, so the
        // listener must be attached to the model again below.
        super(dm, cm, sm);
        // JTable's constructor set the model before modelListener was initialized.
        dataModel.addTableModelListener(modelListener);
        setName(name);
        // Home key: in single-selection mode it selects column 0 and scrolls one block left.
        // Otherwise it selects row 0 and jumps the vertical scroll bar to its minimum, doing
        // nothing when the table has no rows.
        registerKeyboardAction(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
                {
                    setColumnSelectionInterval(0, 0);
                    setHorizontalBlockIncrement(1);
                }
                else
                {
                    if (getRowCount() > 0)
                    {
                        setRowSelectionInterval(0, 0);
                        setIncrement(1);
                    }
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0),
            JComponent.WHEN_FOCUSED);
        // End key mirrors Home: in single-selection mode it selects the last column and scrolls
        // one block right. Otherwise it selects the last row and jumps the vertical scroll bar to
        // its maximum.
        registerKeyboardAction(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
                {
                    setColumnSelectionInterval(getColumnCount() - 1,
                        getColumnCount() - 1);
                    setHorizontalBlockIncrement(-1);
                }
                else
                {
                    if (getRowCount() > 0)
                    {
                        setRowSelectionInterval(getRowCount() - 1,
                            getRowCount() - 1);
                        setIncrement(-1);
                    }
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0),
            JComponent.WHEN_FOCUSED);
        // Repaints the whole table on every focus gain or loss, not just the focused cell.
        FocusListener tableFocusListener = new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent event)
            {
                FTable.this.repaint();
            }

            @Override
            public void focusLost(FocusEvent event)
            {
                FTable.this.repaint();
            }
        };
        addFocusListener(tableFocusListener);
        // Hover tracking for link cells. The hand cursor shows only while the pointer is over the
        // renderer's button inside a cell whose value has a URI.
        addMouseMotionListener(new MouseAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
                // Drags are handled the same way as moves.
                mouseMoved(e);
            }

            @Override
            public void mouseMoved(MouseEvent e)
            {
                Point mousePoint = e.getPoint();
                int row = rowAtPoint(mousePoint);
                int col = columnAtPoint(mousePoint);

                Cursor newCursorForTable = Cursor.getDefaultCursor();
                Rectangle updateRect = null;

                if (row != -1 && col != -1 && cellContainsLink(row, col))
                {
                    Rectangle cellRectangle = getCellRect(row, col, true);

                    // Entering a link cell always queues the previously hovered rectangle for
                    // repaint first. The same cell may be repainted again just below if the
                    // pointer is still on its button.
                    if (lastTableCellRectangleRepaintedForMouseMove != null)
                    {
                        updateRect = lastTableCellRectangleRepaintedForMouseMove;
                        lastTableCellRectangleRepaintedForMouseMove = null;
                    }

                    // Example: a link cell at x=0..100 whose button is centered and 40 wide is hot
                    // only for x in [30, 70). Pointer x=10 leaves the default cursor.
                    if (isInRendererComponent(mousePoint, row, col))
                    {
                        newCursorForTable = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                        repaint(cellRectangle);
                        lastTableCellRectangleRepaintedForMouseMove = cellRectangle;
                    }
                    // Else skips this cell, treating cursor as not being on any cell.
                    else if (lastTableCellRectangleRepaintedForMouseMove != null)
                    {
                        updateRect = lastTableCellRectangleRepaintedForMouseMove;
                        lastTableCellRectangleRepaintedForMouseMove = null;
                    }
                }
                else if (lastTableCellRectangleRepaintedForMouseMove != null)
                {
                    updateRect = lastTableCellRectangleRepaintedForMouseMove;
                    lastTableCellRectangleRepaintedForMouseMove = null;
                }
                // The stale rectangle is repainted once, after the new one is chosen, so leaving a
                // link cell clears its hover look.
                if (updateRect != null)
                {
                    FTable.this.repaint(updateRect);
                }
                // The cursor is set only when it actually changes, which avoids redundant work on
                // each motion event.
                if (!getCursor().equals(newCursorForTable))
                {
                    setCursor(newCursorForTable);
                }
            }
        });
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Popup triggers
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                {
                    // The right button takes focus before the selection changes, so a popup shown
                    // afterwards acts on a focused table.
                    requestFocus();

                    int row = rowAtPoint(e.getPoint());
                    // Without Ctrl, an already selected row is left alone, so a right-click inside
                    // a multi-row selection keeps the whole selection for the popup. A right-click
                    // on an unselected row replaces the selection with that row. With Ctrl the row
                    // is added.
                    if (row != -1)
                    {
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0)
                        {
                            if (!isRowSelected(row))
                            {
                                setRowSelectionInterval(row, row);
                            }
                        }
                        else
                        {
                            addRowSelectionInterval(row, row);
                        }
                    }

                    // Columns follow the same rule as rows: an existing column selection is kept,
                    // a new column replaces it, and Ctrl adds to it.
                    int column = columnAtPoint(e.getPoint());
                    if (column != -1)
                    {
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0)
                        {
                            if (!isColumnSelected(column))
                            {
                                setColumnSelectionInterval(column, column);
                            }
                        }
                        else
                        {
                            addColumnSelectionInterval(column, column);
                        }
                    }
                }
            }

            @Override
            public void mouseClicked(MouseEvent event)
            {
                // Only left double-clicks, or higher click counts, that land on a real cell fire
                // the table's action event.
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2)
                {
                    Point point = event.getPoint();
                    int row = rowAtPoint(point);
                    int column = columnAtPoint(point);
                    if (row != -1 && column != -1)
                    {
                        // The action event is suppressed when the click hit the renderer button of
                        // a toggleable or link cell.
                        if (!((canToggleCell(row, column) || cellContainsLink(row, column))
                            && isColumnActionEvent(row, column, event)))
                        {
                            fireActionEvent();
                        }
                    }
                }
            }
        });
        // Sizes the preferred viewport and the minimum size to three rows at the row height
        // current at construction time.
        setMinimumVisibleRowCount(3);
        // The operations object receives this table, and the table keeps no reference to it.
        setTableOperations(new CommonTableOperations());
    }

    /**
     * After rows are deleted, selects a nearby row if the selection ended up empty, so keyboard
     * focus stays on a row.
     */
    private final TableModelListener modelListener = new TableModelListener()
    {
        @Override
        public void tableChanged(final TableModelEvent e)
        {
            if (e.getType() == TableModelEvent.DELETE)
            {
                // Deferred to the event queue so the table has finished handling the deletion
                // before the selection is checked.
                EventQueue.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getSelectionModel().isSelectionEmpty())
                        {
                            // The first deleted index is clamped into the remaining rows. Example:
                            // deleting rows 8–9 of 10 leaves 8 rows, so index 8 becomes 7. A
                            // negative first row becomes 0. No selection is made when no rows
                            // remain.
                            int i = e.getFirstRow();
                            if (i < 0)
                            {
                                i = 0;
                            }
                            int rowCount = getRowCount();
                            if (rowCount > 0)
                            {
                                if (i >= rowCount)
                                {
                                    i = rowCount - 1;
                                }
                                setRowSelectionInterval(i, i);
                            }
                        }
                    }
                });
            }
        }
    };

    @Override
    public void setModel(TableModel newModel)
    {
        // Moves modelListener from the old model to the new one, so only the current model reports
        // deletions to this table.
        TableModel oldModel = dataModel;
        if (oldModel != null)
        {
            oldModel.removeTableModelListener(modelListener);
        }
        super.setModel(newModel);
        if (newModel != null)
        {
            newModel.addTableModelListener(modelListener);
        }

        // Column widths are reset with the new model; adjust them again.
        if (dataModel != null && tableHeader != null)
        {
            adjustColumnWidths();
        }
    }

    /**
     * The store is only kept here for callers to fetch; restoreUiState and saveUiState take their
     * store as an argument instead.
     */
    public void setPropertiesStore(PropertiesStore propertiesStore)
    {
        this.propertiesStore = propertiesStore;
    }

    private PropertiesStore propertiesStore;

    public PropertiesStore getPropertiesStore()
    {
        return propertiesStore;
    }

    /**
     * Registers this table with the operations object; the table keeps no reference to it.
     */
    public void setTableOperations(AbstractCommonTableOperations tableOperations)
    {
        tableOperations.setTableComponent(this);
    }

    @Override
    public void setTableHeader(JTableHeader newHeader)
    {
        JTableHeader oldHeader = tableHeader;

        // Lazy creation covers a call made during JTable's constructor, when this class's fields
        // have not been set up yet.
        if (columnSizeAdjuster == null)
        {
            columnSizeAdjuster = new ColumnSizeAdjuster();
        }
        // The resize listener moves with the header, so only the installed header auto-sizes
        // columns on double-click.
        if (oldHeader != null)
        {
            oldHeader.removeMouseListener(columnSizeAdjuster);
        }
        if (newHeader != null)
        {
            newHeader.addMouseListener(columnSizeAdjuster);
        }
        super.setTableHeader(newHeader);

        // Adjust column widths for the new header.
        if (dataModel != null && tableHeader != null)
        {
            adjustColumnWidths();
        }
    }

    /**
     * Moves the anchor by one page of rows. Direction -1 moves down and direction 1 moves up;
     * other values do nothing. The method acts only when the table sits in a viewport inside a
     * JScrollPane.
     */
    final void setBlockIncrement(int direction)
    {
        if (direction == 1 || direction == -1)
        {
            int row = -1;
            if (getParent().getParent() instanceof JScrollPane)
            {
                int rowA = getSelectedRow();
                int columnA = getSelectedColumn();
                // The selection is cleared and the old anchor cell repainted first, so its focus
                // highlight disappears before the anchor moves.
                clearSelection();
                if (rowA != -1)
                {
                    repaintAnchorCell(rowA, columnA);
                }
                Dimension intercellSpacing = getIntercellSpacing();
                int yIntercellSpacing = intercellSpacing.height;
                int rowHeight = getRowHeight();
                JScrollPane scrollPane = (JScrollPane)getParent().getParent();
                JScrollBar sb = scrollPane.getVerticalScrollBar();
                // A page is the vertical scroll bar's block increment turned into whole rows.
                // Example: increment 200, row height 16, spacing 1 gives 200 / 17 = 11 rows.
                int pageOffset = sb.getBlockIncrement(1);

                if (direction == -1)
                {
                    // Example: anchor 5, 11-row page, 12 rows: 5 + 11 = 16 is clamped to row 11.
                    // With no anchor (-1) the target is row 10.
                    row = rowA + pageOffset / (rowHeight + yIntercellSpacing);
                    if (row >= getRowCount())
                    {
                        row = getRowCount() - 1;
                    }
                }
                if (direction == 1)
                {
                    // Moving up is clamped at row 0, which also covers a table with no anchor.
                    row = rowA - pageOffset / (rowHeight + yIntercellSpacing);
                    if (row < 0)
                    {
                        row = 0;
                    }
                }

                // Still cleared here because repaintAnchorCell reads the new anchor from the
                // selection.
                if (row != -1)
                {
                    clearSelection();
                    // The column selected before the move is kept, or column 0 without one.
                    if (columnA != -1)
                    {
                        moveAnchor(row, columnA);
                    }
                    else
                    {
                        moveAnchor(row, 0);
                    }
                    repaintAnchorCell();
                }
            }
        }
    }

    /**
     * Jumps the vertical scroll bar to one end: direction -1 goes to the maximum (bottom) and
     * direction 1 to the minimum (top). The selection is left untouched.
     */
    final void setIncrement(int direction)
    {
        if ((direction == 1 || direction == -1) && getParent().getParent() instanceof JScrollPane)
        {
            JScrollPane scrollPane = (JScrollPane)getParent().getParent();
            JScrollBar sb = scrollPane.getVerticalScrollBar();

            if (direction == -1)
            {
                sb.setValue(sb.getMaximum());
            }
            else if (direction == 1)
            {
                sb.setValue(sb.getMinimum());
            }

            repaint();
        }
    }

    /**
     * Scrolls horizontally by one block increment, clamped at the scroll bar's ends. Example:
     * value 300, block 100, max 1000: direction -1 gives 400 and direction 1 gives 200. With value
     * 50, direction 1 goes to the minimum.
     */
    final void setHorizontalBlockIncrement(int direction)
    {
        if ((direction == 1 || direction == -1) && getParent().getParent() instanceof JScrollPane)
        {
            JScrollPane scrollPane = (JScrollPane)getParent().getParent();
            JScrollBar sb = scrollPane.getHorizontalScrollBar();
            int pageOffset = sb.getBlockIncrement(1);
            int value = sb.getValue();

            if (direction == -1)
            {
                if (value + pageOffset < sb.getMaximum())
                {
                    sb.setValue(value + pageOffset);
                }
                else
                {
                    sb.setValue(sb.getMaximum());
                }
            }
            if (direction == 1)
            {
                if (value - pageOffset > 0)
                {
                    sb.setValue(value - pageOffset);
                }
                else
                {
                    sb.setValue(sb.getMinimum());
                }
            }
            repaint();
        }
    }

    /**
     * Repaints the cell at the current selected row and column, which after moveAnchor is the new
     * anchor.
     */
    private void repaintAnchorCell()
    {
        int anchorRow = getSelectedRow();
        int anchorColumn = getSelectedColumn();
        Rectangle dirtyRect = getCellRect(anchorRow, anchorColumn, false);
        repaint(dirtyRect);
    }

    private void repaintAnchorCell(int anchorRow, int anchorColumn)
    {
        Rectangle dirtyRect = getCellRect(anchorRow, anchorColumn, false);
        repaint(dirtyRect);
    }

    /**
     * When an active editor refuses to stop, for example on invalid input, the anchor stays where
     * it was.
     */
    private void moveAnchor(int row, int column)
    {
        if (isEditing())
        {
            TableCellEditor cellEditor = getCellEditor();
            if (cellEditor != null)
            {
                boolean stopped = cellEditor.stopCellEditing();
                if (!stopped)
                {
                    return;
                }
            }
        }
        updateSelection(row, column, false, true);
    }

    /**
     * Scrolls the target cell into view, then updates the column selection model before the row
     * model.
     */
    private void updateSelection(int rowIndex, int columnIndex,
        boolean deselect, boolean reAnchor)
    {
        Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
        if (cellRect != null)
        {
            scrollRectToVisible(cellRect);
        }
        ListSelectionModel rowSelectionModel = getSelectionModel();
        ListSelectionModel columnSelectionModel = getColumnModel().getSelectionModel();
        updateSelectionModel(columnSelectionModel, columnIndex, deselect, reAnchor);
        updateSelectionModel(rowSelectionModel, rowIndex, deselect, reAnchor);
    }

    private void updateSelectionModel(ListSelectionModel sm, int index,
        boolean deselect, boolean reAnchor)
    {
        // With reAnchor, the index is added to or removed from the selection. A removal returns
        // early, leaving the lead where it was. Without reAnchor, only the lead index moves.
        if (reAnchor)
        {
            if (deselect)
            {
                sm.removeSelectionInterval(index, index);
                return;
            }
            else
            {
                sm.addSelectionInterval(index, index);
            }
        }
        sm.setLeadSelectionIndex(index);
    }

    /**
     * Tip text comes from the first source that gives one: the renderer component's own tip, then
     * the customizer's text for a truncated or flagged cell, then the table's own tip. Any result
     * is joined into a single line.
     */
    @Override
    public String getToolTipText(MouseEvent event)
    {
        String tip = null;
        Point p = event.getPoint();

        // Locate the renderer under the event location
        int columnIndex = columnAtPoint(p);
        int rowIndex = rowAtPoint(p);

        Object value = null;
        if (columnIndex != -1 && rowIndex != -1)
        {
            value = getValueAt(rowIndex, columnIndex);

            // The renderer is prepared without selection or focus, so its tip and size do not
            // depend on the cell's current state.
            Component component = getRendererComponent(rowIndex, columnIndex, value);

            if (component instanceof JComponent)
            {
                // Modify the location of the event & retrieve tip
                MouseEvent newEvent = new MouseEvent(component, event.getID(),
                    event.getWhen(), event.getModifiers(), p.x, p.y,
                    event.getClickCount(), event.isPopupTrigger());
                tip = ((JComponent)component).getToolTipText(newEvent);
            }

            // The customizer's text is used only when the cell is truncated or its column is
            // flagged, and a null value never produces one.
            if (tip == null && value != null && isToolTipActual(rowIndex, columnIndex))
            {
                tip = getTableObjectRenderingCustomizer().getObjectVisualRepresentation(this, value, rowIndex, columnIndex);
            }
        }

        if (tip == null)
        {
            tip = getToolTipText();
        }
        if (tip != null)
        {
            tip = StringUtils.convertToSingleLine(tip);
        }
        return tip;
    }

    /**
     * A tip is due when tips are enabled, the cell is not a toggleable Boolean, and either its
     * column is flagged or the cell is too narrow for its renderer. Example: a cell 80 wide whose
     * renderer prefers 120 gets a tip.
     */
    private boolean isToolTipActual(int rowIndex, int columnIndex)
    {
        if (showToolTip && rowIndex != -1 && columnIndex != -1 && !canToggleCell(rowIndex, columnIndex))
        {
            if (getAlwaysShowToolTip(columnIndex))
            {
                return true;
            }
            Object value = getValueAt(rowIndex, columnIndex);
            if (value != null)
            {
                Component component = getRendererComponent(rowIndex, columnIndex, value);

                if (getCellRect(rowIndex, columnIndex, false).width < component.getPreferredSize().width)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the column's own renderer, or the default renderer for the column class when none is
     * set.
     */
    private Component getRendererComponent(int rowIndex, int columnIndex, Object value)
    {
        TableColumn column = getColumnModel().getColumn(columnIndex);
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer == null)
        {
            Class columnClass = getColumnClass(columnIndex);
            renderer = getDefaultRenderer(columnClass);
        }
        return renderer
            .getTableCellRendererComponent(this, value, false, false, rowIndex, columnIndex);
    }

    /**
     * Master switch checked by isToolTipActual; it turns off both the flagged-column tips and the
     * truncation tips.
     */
    public final void setShowToolTip(boolean showToolTip)
    {
        this.showToolTip = showToolTip;
    }

    public final void setAlwaysShowToolTip(int columnIndex,
        boolean alwaysShowToolTip)
    {
        if (alwaysShowToolTip)
        {
            alwaysShowToolTipForColumns.set(columnIndex);
        }
        else
        {
            alwaysShowToolTipForColumns.clear(columnIndex);
        }
    }

    /**
     * Columns never flagged read as false, because a BitSet returns false for unset bits.
     */
    public final boolean getAlwaysShowToolTip(int columnIndex)
    {
        return alwaysShowToolTipForColumns.get(columnIndex);
    }

    public final void setColumnAutoResize(int columnIndex)
    {
        setColumnAutoResize(columnIndex, false);
    }

    /**
     * With fillAllPlace, the column takes the free space of the parent, or of the table when there
     * is no parent. If its content needs more room than that, it falls back to fit-to-content.
     * Without fillAllPlace, the column width becomes the widest content plus the width of one "w".
     */
    public final void setColumnAutoResize(int columnIndex, boolean fillAllPlace)
    {
        TableColumnModel model = getColumnModel();
        TableColumn column = model.getColumn(columnIndex);

        if (fillAllPlace)
        {
            // Example: parent 600 wide, columns totalling 500, column 100 wide with data needing
            // 150: delta is 100, 150 ≤ 200, so the column becomes 200. A delta of 0 changes
            // nothing.
            int delta = getWidth() - model.getTotalColumnWidth();

            Container cont = getParent();
            if (cont != null)
            {
                delta = cont.getWidth() - model.getTotalColumnWidth();
            }

            int width = column.getWidth();
            int maxData = getMaxDataWidth(columnIndex);

            // A negative delta, where columns already overflow, can shrink the column, but never
            // below its data width.
            if (maxData > delta + width)
            {
                setColumnAutoResize(columnIndex, false);
                return;
            }
            else if (delta != 0)
            {
                updateColumnWidth(column, columnIndex, delta + width);
                if (tableHeader != null)
                {
                    tableHeader.resizeAndRepaint();
                }
                resizeAndRepaint();
            }
        }
        else
        {
            // The padding is measured in the table's current font, so the result follows font
            // changes.
            int maxWidth = getMaxDataWidth(columnIndex);
            FontMetrics fontMetrics = getFontMetrics(getFont());
            updateColumnWidth(column, columnIndex, maxWidth + fontMetrics.stringWidth("w")); // 'w' most wide char
        }
    }

    /**
     * Widest preferred width among the header, the active editor in this column and every row's
     * rendered value. It takes one renderer call per row, so the cost grows with the row count.
     */
    public int getMaxDataWidth(int columnIndex)
    {
        TableColumnModel model = getColumnModel();
        TableColumn column = model.getColumn(columnIndex);

        // obtain the renderer
        TableCellRenderer cellRenderer = column.getCellRenderer();
        if (cellRenderer == null)
        {
            Class columnClass = getColumnClass(columnIndex);
            cellRenderer = getDefaultRenderer(columnClass);
        }
        // obtain the header renderer
        TableCellRenderer columnRenderer = column.getHeaderRenderer();
        if (columnRenderer == null && tableHeader != null)
        {
            columnRenderer = tableHeader.getDefaultRenderer();
        }

        // minimum width is the header renderer width
        int columnPrefWidth;
        if (columnRenderer != null)
        {
            Component columnRendererComponent = columnRenderer
                .getTableCellRendererComponent(this, column.getHeaderValue(),
                    false, false, -1, columnIndex);
            columnPrefWidth = columnRendererComponent.getPreferredSize().width;
        }
        else
        {
            columnPrefWidth = 0;
        }

        // String used for calculation
        String maxStr = "";

        // The header width is the lower bound, so a column is never sized narrower than its title.
        int maxWidth = columnPrefWidth;

        // if the editor is being modified then use it as a width hint
        if (isEditing() && columnIndex == editingColumn && editorComp != null)
        {
            // The editor gets 5 extra pixels on top of its preferred width.
            int width = editorComp.getPreferredSize().width + 5;
            if (width > maxWidth)
            {
                maxWidth = width;
            }
        }

        // now, get the max width from the table cells
        if (cellRenderer == null)
        {
            // calculation based on string length
            int rowCount = getRowCount();
            // Without a renderer, the longest toString by character count is chosen and only that
            // string is measured. Null values are skipped.
            for (int i = 0; i < rowCount; ++i)
            {
                Object value = getValueAt(i, columnIndex);
                if (value != null)
                {
                    String valueStr = value.toString();
                    if (maxStr.length() < valueStr.length())
                    {
                        maxStr = valueStr;
                    }
                }
            }
            int stringWidth = getFontMetrics(getFont()).stringWidth(maxStr);
            if (maxWidth < stringWidth)
            {
                maxWidth = stringWidth;
            }
        }
        else
        {
            // calculation based on rendering component
            int rowCount = getRowCount();
            // Each row's value is rendered unselected and unfocused, and the largest preferred
            // width wins.
            for (int i = 0; i < rowCount; ++i)
            {
                Object value = getValueAt(i, columnIndex);

                Component component = cellRenderer.getTableCellRendererComponent(this,
                    value, false, false, i, columnIndex);
                int prefWidth = component.getPreferredSize().width;
                if (maxWidth < prefWidth)
                {
                    maxWidth = prefWidth;
                }
            }
        }

        return maxWidth;
    }

    /**
     * Pins min and max to the target so that setPreferredWidth, which is clamped to those limits,
     * takes the value. The limits are restored afterwards, and sizeColumnsToFit then redistributes
     * the other columns.
     */
    private void updateColumnWidth(TableColumn column, int columnIndex,
        int width)
    {
        int eternityBreaker = -1; // stops once the width no longer changes, at most 20 passes
        for (int againstInfinityCounter = 0; eternityBreaker != column
                .getWidth() && againstInfinityCounter != 20; againstInfinityCounter++)
        {
            eternityBreaker = column.getWidth();
            int bakMaxWidth = column.getMaxWidth();
            int bakMinWidth = column.getMinWidth();
            // Max is set before min so that a target above the old max does not leave min above
            // max halfway through.
            column.setMaxWidth(width);
            column.setMinWidth(width);
            column.setPreferredWidth(width);
            column.setMaxWidth(bakMaxWidth);
            column.setMinWidth(bakMinWidth);
            // Fitting can change this column's width again, which is why the loop repeats until
            // the width stays the same.
            sizeColumnsToFit(columnIndex);
        }
    }

    /**
     * JTable's internal relayout requests are routed through UiUtils instead of the default
     * revalidate and repaint.
     */
    @Override
    public void resizeAndRepaint()
    {
        UiUtils.revalidateAndRepaint(this);
    }

    /**
     * Returns the column whose right border is under the point, or -1. The header cell is shrunk
     * by 3 px on each side; a point inside that inner area is not on a border. Example: cell
     * x=100, width 80, inner 103..177: x=101 gives column-1, x=178 gives column. On column 0's
     * left edge it returns -1.
     */
    private int getResizingColumnIndex(Point p, int column)
    {
        if (column == -1)
        {
            return -1;
        }
        if (tableHeader == null)
        {
            return -1;
        }
        Rectangle r = tableHeader.getHeaderRect(column);
        r.grow(-3, 0);
        if (r.contains(p))
        {
            return -1;
        }
        int midPoint = r.x + r.width / 2;
        return p.x < midPoint ? column - 1 : column;
    }

    @Override
    public void setCellEditor(TableCellEditor anEditor)
    {
        super.setCellEditor(anEditor);
        // Focus goes straight into the new editor component so typing reaches it.
        if (anEditor != null && editorComp != null)
        {
            editorComp.requestFocus();
        }
    }

    /**
     * Keeps the editor while a column is being resized. Otherwise cancels
     * editing through the cell editor, or removes the editor if there is none.
     */
    @Override
    public void removeEditor()
    {
        // While resizingMode is set, calls to remove the editor are ignored and editing continues.
        if (!resizingMode)
        {
            TableCellEditor editor = getCellEditor();
            if (editor != null)
            {
                // Cancelling notifies editingCanceled, which removes the editor through the
                // superclass.
                editor.cancelCellEditing(); // it posts to editingCanceled
            }
            else
            {
                super.removeEditor();
            }
        }
    }

    /**
     * Removes the editor without cancelling the editing again.
     */
    @Override
    public void editingCanceled(ChangeEvent e)
    {
        // Going straight to the superclass avoids re-entering the removeEditor override, which
        // would cancel editing a second time.
        super.removeEditor();
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        // F2 is left out, so editing started by F2 receives a null event and never toggles a
        // checkbox or activates a link.
        if (e.getKeyCode() != KeyEvent.VK_F2)
        {
            // Since editCellAt(int, int) method doesn't take the event,
            // it is saved here and passed on to editCellAt(int, int, EventObject).
            lastKeyEvent = e;
        }
        // Any editCellAt(int, int) triggered by this key binding runs inside this call and can
        // read lastKeyEvent.
        boolean result = super.processKeyBinding(ks, e, condition, pressed);
        // Cleared so that later mouse-driven or direct calls do not receive a stale key event.
        lastKeyEvent = null;
        return result;
    }

    @Override
    public boolean editCellAt(int row, int column)
    {
        // The cell is scrolled into view before editing starts. The forwarded event is null unless
        // a key binding is running.
        scrollRectToVisible(getCellRect(row, column, true));
        return editCellAt(row, column, lastKeyEvent);
    }

    @Override
    public void updateUI()
    {
        // Runs on every look-and-feel change, so colors and key bindings are applied again after
        // the new UI is installed.
        super.updateUI();
        setSelectionForeground(Style.SELECTION_ACTIVE_TEXT_COLOR);
        setForeground(Style.TEXT_COLOR);
        setSelectionBackground(Style.SELECTION_ACTIVE_BACKGROUND_COLOR);
        patchTab();
        patchEnter();
    }

    private void patchTab()
    {
        // Tab and Shift+Tab move focus to the next or previous component instead of moving between
        // cells.
        final InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "f-focusNext");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK), "f-focusPrev");
        getActionMap().put("f-focusNext", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
            }
        });
        getActionMap().put("f-focusPrev", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
            }
        });
    }

    private void patchEnter()
    {
        final InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // ENTER stops cell editing
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "stop");
        // When no cell is being edited, Enter does nothing here, so it no longer moves the
        // selection to the next row.
        getActionMap().put("stop", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                if (isEditing())
                {
                    getCellEditor().stopCellEditing();
                }
            }
        });
    }

    /**
     * These factories let FTableColumnModel, FTableHeader and FListSelectionModel replace the
     * Swing defaults when the model, header or selection model is not supplied.
     */
    @Override
    protected TableColumnModel createDefaultColumnModel()
    {
        return new FTableColumnModel();
    }

    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        return new FTableHeader(columnModel);
    }

    @Override
    protected void createDefaultRenderers()
    {
        super.createDefaultRenderers();
        // Object and Boolean columns use this package's shared renderers.
        setDefaultRenderer(Object.class, FTableCellRenderer.getSharedInstance());
        setDefaultRenderer(Boolean.class, CheckBoxTableCellRenderer.getSharedInstance());
    }

    @Override
    protected void createDefaultEditors()
    {
        super.createDefaultEditors();
        setDefaultEditor(Object.class, new FTableCellEditor());
        // Space-bar toggling is wired together with the default editors. One key listener is added
        // each time this method runs.
        addKeyListener(new ToggleColumnHandler());
    }

    @Override
    protected ListSelectionModel createDefaultSelectionModel()
    {
        return new FListSelectionModel();
    }

    /**
     * Runs only for auto-created columns. Each column's preferred width is set to its header
     * renderer's width plus one "w" in the look-and-feel table font. Data rows are not measured
     * here.
     */
    private void adjustColumnWidths()
    {
        if (autoCreateColumnsFromModel)
        {
            FontMetrics fontMetrics = getFontMetrics(UIManager.getFont("Table.font"));
            int padding = fontMetrics.stringWidth("w");

            TableColumnModel columnModel = getColumnModel();

            int columnCount = columnModel.getColumnCount();
            int i = columnCount;
            while (--i >= 0)
            {
                TableColumn column = columnModel.getColumn(i);
                TableCellRenderer renderer = column.getHeaderRenderer();
                if (renderer == null && tableHeader != null)
                {
                    renderer = tableHeader.getDefaultRenderer();
                }
                if (renderer != null)
                {
                    Component rendererComponent = renderer.getTableCellRendererComponent(
                        this, column.getHeaderValue(), false, false, 0, column.getModelIndex());
                    column.setPreferredWidth(rendererComponent.getPreferredSize().width + padding);
                }
            }
        }
    }

    /**
     * Make same as {@code restoreUiState(store, tablePropPrefix, FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER)}.
     *
     * @param store Store containing user default sorting preferences.
     * @param tablePropPrefix prefix of table properties, the table id.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix)
    {
        // Uses the default handler to place columns that the stored state does not mention.
        restoreUiState(store, tablePropPrefix, FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }

    /**
     * Same as {@code restoreUiState(store, tablePropPrefix)}, but first puts
     * the passed {@code columnIds} into the store as a temporary property.
     *
     * @param store Store containing user default sorting preferences.
     * @param tablePropPrefix prefix of table properties, the table id.
     * @param columnIds ids of the table columns.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix,
        List<String> columnIds)
    {
        // The ids are stored only as a temporary property that the column model reads back by
        // prefix during restore.
        putDynamicColumnIds(store, tablePropPrefix, columnIds);

        restoreUiState(store, tablePropPrefix, FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER);
    }

    /**
     * Joins the ids with commas under prefix + COLUMN_IDS_SUFFIX. Example: ["Name", "Due date"]
     * becomes "Name,Due_date".
     */
    private void putDynamicColumnIds(PropertiesStore store, String tablePropPrefix,
        List<String> columnIDs)
    {
        int columnIdsCount = columnIDs.size();
        StringBuilder columnIdsProp = new StringBuilder(columnIdsCount * 8);
        for (int i = 0; i < columnIdsCount; i++)
        {
            String columnId = replaceReservedChars(columnIDs.get(i));
            if (i > 0)
            {
                columnIdsProp.append(',');
            }
            columnIdsProp.append(columnId);
        }
        store.setTempProperty(tablePropPrefix + FTableColumnModel.COLUMN_IDS_SUFFIX, columnIdsProp.toString());
    }

    private String replaceReservedChars(String columnID)
    {
        // Commas become ';' and spaces '_' so that an id cannot split the comma-separated list.
        return columnID.replace(',', ';').replace(' ', '_');
    }

    /**
     * Restores table UI state like sorting order and columns width.
     *
     * @param store Store containing user default sorting preferences.
     * @param tablePropPrefix prefix of table properties, the table id.
     * @param newColumnOrderHandler controls the order of new columns.
     */
    public void restoreUiState(PropertiesStore store, String tablePropPrefix,
        FTableColumnModel.NewColumnOrderHandler newColumnOrderHandler)
    {
        // Sorting is restored only when the header supports it and sorting is enabled. Column
        // states are then restored through the column model.
        if (tableHeader instanceof FTableHeader)
        {
            FTableHeader fTableHeader = (FTableHeader)tableHeader;
            if (fTableHeader.isSortingEnabled())
            {
                fTableHeader.restoreSorting(store, tablePropPrefix);
            }
        }
        
        if (columnModel instanceof FTableColumnModel)
        {
            ((FTableColumnModel)columnModel).restoreColumnStates(store, tablePropPrefix, this,
                newColumnOrderHandler);
        }
    }

    /**
     * Mirrors restoreUiState: sort settings are saved only when enabled, and column states only
     * for an FTableColumnModel.
     */
    public void saveUiState(PropertiesStore store, String tablePropPrefix)
    {
        if (tableHeader instanceof FTableHeader)
        {
            FTableHeader fTableHeader = (FTableHeader)tableHeader;
            if (fTableHeader.isSortingEnabled())
            {
                fTableHeader.saveSorting(store, tablePropPrefix);
            }
        }

        if (columnModel instanceof FTableColumnModel)
        {
            ((FTableColumnModel)columnModel).saveColumnStates(store, tablePropPrefix);
        }
    }

    /**
     * Puts the default sorting directions into the store as a temporary property.
     *
     * @param store Store to put default sorting preferences.
     * @param tablePropPrefix prefix of table properties, the table id.
     * @param defSortingDirections default sorting directions.
     */
    public static void putDynamicDefaultSortingDirections(PropertiesStore store, String tablePropPrefix,
        List<SortOrder> defSortingDirections)
    {
        // Each direction is written as "true" for ascending and "false" for anything else, so
        // descending and unsorted both give "false". Example: [ASCENDING, DESCENDING] gives
        // "true,false".
        int defSortingDirectionsCount = defSortingDirections.size();
        StringBuilder defSortingDirectionsProp = new StringBuilder(defSortingDirectionsCount * 6);
        for (int i = 0; i < defSortingDirectionsCount; i++)
        {
            SortOrder defSortingDirection = defSortingDirections.get(i);
            if (i > 0)
            {
                defSortingDirectionsProp.append(',');
            }
            defSortingDirectionsProp.append(defSortingDirection == SortOrder.ASCENDING);
        }
        store.setTempProperty(tablePropPrefix + FTableHeader.DEFAULT_SORTING_DIRECTION_SUFFIX,
            defSortingDirectionsProp.toString());
    }

    /**
     * Throws IllegalStateException when the header is not an FTableHeader. Enabling installs a new
     * row sorter adapter; disabling removes it.
     */
    public void setSortingEnabled(boolean sortingEnabled)
    {
        // The header's sort keys are exposed through a row sorter while sorting is on; rows keep
        // the model order.
        if (tableHeader instanceof FTableHeader)
        {
            ((FTableHeader)tableHeader).setSortingEnabled(sortingEnabled);

            // Exposes the header's sort keys through a row sorter
            setRowSorter(sortingEnabled ? new RowSorterAdapter() : null);
        }
        else
        {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    /**
     * Unlike the other sorting accessors, this one returns false for a foreign header instead of
     * throwing.
     */
    public final boolean isSortingEnabled()
    {
        return (tableHeader instanceof FTableHeader) && ((FTableHeader)tableHeader).isSortingEnabled();
    }

    /**
     * This method and the sorting accessors below throw IllegalStateException unless the header is
     * an FTableHeader.
     */
    @Override
    public final IntList getSortingOrder()
    {
        if (tableHeader instanceof FTableHeader)
        {
            return ((FTableHeader)tableHeader).getSortingOrder();
        }
        else
        {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    @Override
    public final void setSortingOrder(IntList sortingOrder)
    {
        if (tableHeader instanceof FTableHeader)
        {
            ((FTableHeader)tableHeader).setSortingOrder(sortingOrder);
        }
        else
        {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    @Override
    public final List<SortOrder> getSortingDirections()
    {
        if (tableHeader instanceof FTableHeader)
        {
            return ((FTableHeader)tableHeader).getSortingDirections();
        }
        else
        {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    @Override
    public final void setSortingDirections(List<SortOrder> sortingDirections)
    {
        if (tableHeader instanceof FTableHeader)
        {
            ((FTableHeader)tableHeader).setSortingDirections(sortingDirections);
        }
        else
        {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final List<SortOrder> getDefaultSortingDirections()
    {
        if (tableHeader instanceof FTableHeader)
        {
            return ((FTableHeader)tableHeader).getDefaultSortingDirections();
        }
        else
        {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final void addSortingChangeListener(SortingChangeListener l)
    {
        if (tableHeader instanceof FTableHeader)
        {
            ((FTableHeader)tableHeader).addSortingChangeListener(l);
        }
        else
        {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    public final void removeSortingChangeListener(SortingChangeListener l)
    {
        if (tableHeader instanceof FTableHeader)
        {
            ((FTableHeader)tableHeader).removeSortingChangeListener(l);
        }
        else
        {
            throw new IllegalStateException("tableHeader is not a FTableHeader");
        }
    }

    /**
     * Convenience method:
     * Sets row height to the specified icon {@code iconHeight}
     * or full row height (for text cell) - in case when the height of text cell
     * bigger then {@code iconHeight}.
     *
     * @param iconHeight the icon height.
     */
    public void setRowHeightToFitIcon(int iconHeight)
    {
        // Example: icon 16, text renderer height 15, row margin 1: max(16, 15) + 1 + 2 = 19.
        int maxRowHeight = Math.max(iconHeight,
            FTableCellRenderer.getSharedInstance()
                .getTableCellRendererComponent(FTable.fakeTable, "text", false, false, 0, 0)
                .getPreferredSize().height);
        setRowHeight(maxRowHeight + getRowMargin() + 2);
    }

    /**
     * Header mouse listener. A double-click on a column's right border fits that column to its
     * content, and a press on a border raises resizingMode until release.
     */
    private final class ColumnSizeAdjuster
        extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            Point point = e.getPoint();

            int columnIndex = getColumnModel().getColumnIndexAtX(point.x);
            // The x position selects the column; the headerRect check below also requires the
            // point to lie inside the header vertically.
            int indexOfResizingColumn = getResizingColumnIndex(point, columnIndex);

            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2
                && columnIndex != -1 && indexOfResizingColumn != -1
                && getTableHeader().getHeaderRect(columnIndex).contains(point))
            {
                // resizingMode stays raised while auto-sizing, so width changes do not cancel an
                // active edit. The event is consumed so later listeners can skip it.
                resizingMode = true;
                setColumnAutoResize(indexOfResizingColumn, false);
                e.consume();
                resizingMode = false;
            }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            Point point = e.getPoint();

            int columnIndex = getColumnModel().getColumnIndexAtX(point.x);
            int indexOfResizingColumn = getResizingColumnIndex(point, columnIndex);

            // A press on a border may start a drag resize. The flag stays on until any mouse
            // release on the header.
            if (columnIndex != -1 && indexOfResizingColumn != -1
                && getTableHeader().getHeaderRect(columnIndex).contains(point))
            {
                resizingMode = true;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            resizingMode = false;
        }
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject event)
    {
        // Out-of-range cells return false without starting an editor.
        if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount())
        {
            return false;
        }

        // A toggleable Boolean cell never opens an editor. It flips only when the event is a mouse
        // event on the checkbox button, which keeps clicks beside the box from changing the value.
        if (canToggleCell(row, column))
        {
            if (isColumnActionEvent(row, column, event))
            {
                toggleTableCell(row, column);
            }
            return false;
        }
        // A link cell never opens an editor either. A mouse event on its button fires a hyperlink
        // activation with the cell's URI and a screen location.
        if (cellContainsLink(row, column))
        {
            if (isColumnActionEvent(row, column, event))
            {
                Point location;

                if (event instanceof MouseEvent)
                {
                    location = ((MouseEvent)event).getLocationOnScreen();
                }
                else
                {
                    Rectangle cellRect = getCellRect(row, column, false);
                    location = cellRect.getLocation();
                    SwingUtilities.convertPointToScreen(location, this);
                }
                EventUtils.fireHyperlinkActivated(listenerList, getCellUri(row, column), location);
            }
            return false;
        }
        // Every other cell goes through normal editing.
        return super.editCellAt(row, column, event);
    }

    /**
     * Only mouse events inside the renderer's button count. Key events and a null event return
     * false.
     */
    private boolean isColumnActionEvent(int row, int column, EventObject event)
    {
        if (!(event instanceof MouseEvent))
        {
            return false;
        }
        Point point = ((MouseEvent)event).getPoint();
        return isInRendererComponent(point, row, column);
    }

    /**
     * Space toggles the anchor cell when it is an editable Boolean column.
     */
    private final class ToggleColumnHandler
        extends KeyAdapter
    {

        @Override
        public void keyPressed(KeyEvent event)
        {
            if (event.getKeyCode() == KeyEvent.VK_SPACE)
            {
                int row = getSelectionModel().getAnchorSelectionIndex();
                int column = getColumnModel().getSelectionModel().getAnchorSelectionIndex();

                if (canToggleCell(row, column))
                {
                    toggleTableCell(row, column);
                }
            }
        }
    }

    /**
     * Checks the model column class after converting the view column, and the view's editability.
     */
    private boolean canToggleCell(int row, int column)
    {
        return getModel().getColumnClass(convertColumnIndexToModel(column)) == Boolean.class && isCellEditable(row, column);
    }

    private boolean cellContainsLink(int row, int column)
    {
        return getCellUri(row, column) != null;
    }

    /**
     * The URI comes from the rendering customizer. A null URI means the cell is not a link.
     */
    private URI getCellUri(int row, int column)
    {
        return getTableObjectRenderingCustomizer().getObjectUri(
            getValueAt(row, column), row, column);
    }

    /**
     * Checks whether the point is inside the button of the cell's prepared
     * renderer component.
     *
     * @param point X and Y coordinates to check
     * @param row the row of the cell
     * @param column the column of the cell
     * @return true if point is inside the renderer's button
     */
    private boolean isInRendererComponent(Point point, int row, int column)
    {
        // Prepares the real renderer for the cell and looks for an AbstractButton in it; without a
        // button the point never counts as inside.
        TableCellRenderer cellRenderer = getCellRenderer(row, column);
        AbstractButton button = UiUtils.findComponent(prepareRenderer(cellRenderer, row, column),
            AbstractButton.class, null);
        if (button != null)
        {
            return isInRendererComponent(button, point, row, column);
        }
        return false;
    }

    /**
     * Checks whether the point is inside the given button, placed in the cell
     * according to the button's alignment and preferred size.
     *
     * @param button the button of the cell's renderer component
     * @param point X and Y coordinates to check
     * @param row the row of the cell
     * @param column the column of the cell
     * @return true if point is inside the button
     */
    public boolean isInRendererComponent(AbstractButton button, Point point, int row, int column)
    {
        // The cell is first narrowed to an area based on the button's alignment. The button's
        // preferred size is then centered in that area. The test is half-open, so a point on the
        // far edge is outside.
        if (button != null)
        {
            Dimension prefSize = button.getPreferredSize();
            // It is necessary to work properly with rows of non-default height:
            Rectangle cellRect = getCellRect(row, column, true);
            // TOP and BOTTOM limit the area to one standard row height at the top or bottom of a
            // taller cell; other alignments use the full cell height.
            if (button.getVerticalAlignment() == SwingConstants.TOP)
            {
                cellRect.height = getRowHeight();
            }
            else if (button.getVerticalAlignment() == SwingConstants.BOTTOM)
            {
                cellRect.y = cellRect.y + cellRect.height - getRowHeight();
                cellRect.height = getRowHeight();
            }
            // LEFT and RIGHT limit the area to the button's width at that side; other alignments
            // use the full cell width.
            if (button.getHorizontalAlignment() == SwingConstants.LEFT)
            {
                cellRect.width = prefSize.width;
            }
            else if (button.getHorizontalAlignment() == SwingConstants.RIGHT)
            {
                cellRect.x = cellRect.x + cellRect.width - prefSize.width;
                cellRect.width = prefSize.width;
            }
            int centerX = cellRect.x + cellRect.width / 2;
            int centerY = cellRect.y + cellRect.height / 2;
            int halfPrefWidth = prefSize.width / 2;
            int halfPrefHeight = prefSize.height / 2;
            int pointX = point.x;
            int pointY = point.y;
            // Example: cell x=0, y=32, 100×16, centered, button 12×12: center (50, 40), so x must
            // lie in [44, 56) and y in [34, 46).
            return pointX >= centerX - halfPrefWidth && pointX < centerX + halfPrefWidth
                && pointY >= centerY - halfPrefHeight && pointY < centerY + halfPrefHeight;
        }
        return false;
    }

    /**
     * Writes the negated Boolean through the model. The column is converted to a model index,
     * while the row is passed unchanged. Non-Boolean values, including null, are left alone.
     */
    private void toggleTableCell(int row, int column)
    {
        final int modelColumnIndex = convertColumnIndexToModel(column);
        final Object prevValue = getModel().getValueAt(row, modelColumnIndex);
        if (prevValue instanceof Boolean)
        {
            Boolean prevBooleanValue = (Boolean)prevValue;
            getModel().setValueAt(!prevBooleanValue, row, modelColumnIndex);
        }
    }

    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Listeners are notified from last added to first. All share one lazily created event whose
     * command string is null.
     */
    private void fireActionEvent()
    {
        ActionEvent actionEvent = null;
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ActionListener.class)
            {
                if (actionEvent == null)
                {
                    actionEvent = new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, null);
                }
                ((ActionListener)listeners[i + 1]).actionPerformed(actionEvent);
            }
        }
    }

    /**
     * Hyperlink listeners share listenerList with the action listeners; editCellAt passes that
     * list to EventUtils when a link is activated.
     */
    public void addHyperlinkActivationListener(HyperlinkActivationListener listener)
    {
        listenerList.add(HyperlinkActivationListener.CLASS, listener);
    }

    public void removeHyperlinkListener(HyperlinkActivationListener listener)
    {
        listenerList.remove(HyperlinkActivationListener.CLASS, listener);
    }

    /**
     * The height is rowCount times the row height at call time; the width stays as it is. Example:
     * row height 16 and rowCount 3 give 48. Later row-height changes do not update it.
     */
    public void setMinimumVisibleRowCount(int rowCount)
    {
        Dimension size = new Dimension(getPreferredScrollableViewportSize().width,
            getRowHeight() * rowCount);
        setPreferredScrollableViewportSize(size);
        setMinimumSize(size);
    }

    /**
     * Scrolls to the union of the first row's first cell and the last row's last cell, so all rows
     * in the range across every column are brought into view where they fit.
     */
    public void ensureVisible(int firstRow, int lastRow)
    {
        Rectangle r = getCellRect(firstRow, 0, true);
        scrollRectToVisible(r.union(getCellRect(lastRow, getColumnCount() - 1, true)));
    }

    public void ensureVisible(int row)
    {
        ensureVisible(row, row);
    }

    private TableObjectRenderingCustomizer tableObjectRenderingCustomizer;

    /**
     * When no customizer is set, or null was set, the shared default customizer is used.
     */
    public TableObjectRenderingCustomizer getTableObjectRenderingCustomizer()
    {
        if (tableObjectRenderingCustomizer == null)
        {
            return DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();
        }
        else
        {
            return tableObjectRenderingCustomizer;
        }
    }

    public void setTableObjectRenderingCustomizer(
        TableObjectRenderingCustomizer tableObjectRenderingCustomizer)
    {
        this.tableObjectRenderingCustomizer = tableObjectRenderingCustomizer;
    }

    /**
     * Row sorter that reports the header's sort keys while leaving row order alone. Indexes map to
     * themselves, row counts equal the model's, and model notifications do nothing.
     */
    private final class RowSorterAdapter
        extends RowSorter<TableModel>
    {
        @Override
        public TableModel getModel()
        {
            return FTable.this.getModel();
        }

        /**
         * Does nothing, so nothing in this sorter reorders rows.
         */
        @Override
        public void toggleSortOrder(int column)
        {
        }

        @Override
        public int convertRowIndexToModel(int index)
        {
            return index;
        }

        @Override
        public int convertRowIndexToView(int index)
        {
            return index;
        }

        /**
         * Sort keys can be changed only through the header's sorting methods.
         */
        @Override
        public void setSortKeys(List<? extends SortKey> keys)
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Pairs each entry of the header's sorting order with the direction at the same position.
         * Example: order [2, 0] with [ASCENDING, DESCENDING] gives keys (2, ASCENDING) and (0,
         * DESCENDING).
         */
        @Override
        public List<? extends SortKey> getSortKeys()
        {
            FTableHeader header = (FTableHeader)FTable.this.tableHeader;
            IntList sortingOrder = header.getSortingOrder();
            List<SortOrder> sortingDirections = header.getSortingDirections();
            
            ArrayList<SortKey> sortKeys = new ArrayList<SortKey>(
                sortingOrder.size());
            for (int i = 0; i < sortingOrder.size(); i++)
            {
                int column = sortingOrder.getInt(i);
                SortOrder sortOrder = sortingDirections.get(i);
                
                sortKeys.add(new SortKey(column, sortOrder));
            }
            
            return sortKeys;
        }

        /**
         * With no filtering, the view row count is always the model row count.
         */
        @Override
        public int getViewRowCount()
        {
            return getModelRowCount();
        }

        @Override
        public int getModelRowCount()
        {
            return FTable.this.getModel().getRowCount();
        }

        /**
         * These notifications are ignored because the sorter keeps no state derived from the rows.
         */
        @Override
        public void modelStructureChanged()
        {
        }

        @Override
        public void allRowsChanged()
        {
        }

        @Override
        public void rowsInserted(int firstRow, int endRow)
        {
        }

        @Override
        public void rowsDeleted(int firstRow, int endRow)
        {
        }

        @Override
        public void rowsUpdated(int firstRow, int endRow)
        {
            
        }

        @Override
        public void rowsUpdated(int firstRow, int endRow, int column)
        {
        }
    }
}
