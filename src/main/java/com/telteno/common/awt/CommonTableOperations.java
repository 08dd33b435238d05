/*
 * Gives an FTable a context menu and keyboard shortcuts to copy the selected rows as text, export
 * the table through a CSV dialog, and select all rows. initContextMenu runs once the base class
 * has received the table. It builds the three menu items, binds Ctrl+C and Ctrl+A on the table,
 * and installs one mouse listener on the table and on whichever viewport currently holds it. Each
 * time the menu opens, updateContextMenu adjusts the items to the current selection before the
 * menu is shown.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.table.csv.JTableCsvExportController;
import com.telteno.common.awt.table.csv.JTableExporter;
import com.telteno.common.util.IndexArrayIterator;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.csv.TabbedStringTableWriter;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Some common operations which should be allowed on any view of any table model.
 * Basically:
 * <ul>
 * <li> "select all"
 * <li> "copy to clipboard"
 * </ul>
 */
public class CommonTableOperations extends AbstractCommonTableOperations {

    /**
     * Both shortcuts use the Control modifier, and each serves as its menu item's accelerator as
     * well as the table's own key binding.
     */
    private static final int COPY_KEY = KeyEvent.VK_C;
    private static final int COPY_MODIFIERS = InputEvent.CTRL_MASK;

    private static final int SELECT_ALL_KEY = KeyEvent.VK_A;
    private static final int SELECT_ALL_MODIFIERS = InputEvent.CTRL_MASK;

    /**
     * Context menu of the table
     * */
    protected FPopupMenu contextMenu;
    private FMenuItem copyMenuItem;
    private FMenuItem selectAllMenuItem;
    private FMenuItem exportMenuItem;

    @Override
    protected void initContextMenu() {
        this.copyMenuItem = new FMenuItem(ResourceUtils.getResourceString("copyAsText"));
        // Export gets no accelerator and no key binding, so it can only be reached from the
        // context menu.
        this.exportMenuItem = new FMenuItem(ResourceUtils.getResourceString("export"));
        this.selectAllMenuItem = new FMenuItem(ResourceUtils.getResourceString("selectAll"));

        this.copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(COPY_KEY, COPY_MODIFIERS));
        this.selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(SELECT_ALL_KEY, SELECT_ALL_MODIFIERS));

        this.contextMenu = new FPopupMenu();
        this.contextMenu.add(copyMenuItem);
        this.contextMenu.add(exportMenuItem);
        this.contextMenu.add(selectAllMenuItem);

        final ActionListener copyActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyAsText();
            }
        };

        final ActionListener exportActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                export();
            }
        };

        final ActionListener selectAllActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        };

        this.copyMenuItem.addActionListener(copyActionListener);
        this.exportMenuItem.addActionListener(exportActionListener);
        this.selectAllMenuItem.addActionListener(selectAllActionListener);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcuts fire while the table or any
        // component inside it has focus, such as an active cell editor, not only the table itself.
        getTableComponent().registerKeyboardAction(copyActionListener, KeyStroke.getKeyStroke(COPY_KEY, COPY_MODIFIERS), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        getTableComponent().registerKeyboardAction(selectAllActionListener, KeyStroke.getKeyStroke(SELECT_ALL_KEY, SELECT_ALL_MODIFIERS), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        initContextMenuShowing();
    }

    private void initContextMenuShowing() {

        final MouseAdapter contextMenuListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowContextMenu(e);
            }

            // Checked on both press and release because platforms differ in which of the two
            // reports isPopupTrigger; a disabled table never shows the menu.
            private void maybeShowContextMenu(MouseEvent e) {

                if (getTableComponent().isEnabled() && e.isPopupTrigger()) {

                    // Focus moves to the table first. The items are then refreshed and packed
                    // before the menu appears at the click point.
                    getTableComponent().requestFocus();
                    updateContextMenu();
                    contextMenu.pack();
                    contextMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };

        // Also listening on the viewport lets a click in the empty area below the rows open the
        // menu. The table usually enters its viewport later, so the listener follows its parent.
        final HierarchyListener viewportTracker = new HierarchyListener() {
            // The viewport the listener is currently attached to, or null when the table's parent
            // is not a JViewport.
            private Container viewport = null;

            public void hierarchyChanged(HierarchyEvent e) {
                Container parent = getTableComponent().getParent();
                // Acts only when the parent object has changed, and detaches from the old viewport
                // first, so the menu listener is not left on a container the table has left.
                if (parent != viewport) {
                    if (viewport != null) {
                        viewport.removeMouseListener(contextMenuListener);
                    }
                    viewport = parent instanceof JViewport ? parent : null;
                    if (viewport != null) {
                        viewport.addMouseListener(contextMenuListener);
                    }
                }
            }
        };
        // Called once directly with a null event, which the listener never reads, so a table that
        // is already inside a viewport is handled before any hierarchy change occurs.
        viewportTracker.hierarchyChanged(null);
        getTableComponent().addHierarchyListener(viewportTracker);

        getTableComponent().addMouseListener(contextMenuListener);
    }

    protected void updateContextMenu() {

        // Copy needs at least one selected row.
        copyMenuItem.setEnabled(getTableComponent().getSelectedRowCount() > 0);

        selectAllMenuItem.setVisible(getTableComponent().getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION);
        // Select all is disabled when every row is already selected. For example, 5 of 5 rows
        // selected gives 5 == 5 and disables it, while 3 of 5 keeps it enabled.
        selectAllMenuItem.setEnabled(getTableComponent().getSelectedRowCount() != getTableComponent().getRowCount());

        // Export depends on the properties store taken from the table; when there is none, the
        // item is hidden.
        exportMenuItem.setVisible(getPropertiesStore() != null);
    }

    private void selectAll() {
        getTableComponent().selectAll();
    }

    private void copyAsText() {
        try {
            // An IllegalStateException from the clipboard is dropped, so an unavailable clipboard
            // makes the copy do nothing.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(getTableSelection(), null);
        } catch (IllegalStateException ignorable) {
            // Clipboard is unavailable at the moment so we could not set contents for it.
        }
    }

    /**
     * Only the selected rows, in the order getSelectedRows returns them, are fed to
     * JTableExporter. It writes them into the TabbedStringTableWriter, whose result becomes the
     * clipboard text.
     */
    private StringSelection getTableSelection() {
        try {
            TabbedStringTableWriter tableWriter = new TabbedStringTableWriter();
            JTableExporter tableExporter = new JTableExporter(
                    tableWriter,
                    getTableComponent(),
                    new IndexArrayIterator(getTableComponent().getSelectedRows())
            );
            tableExporter.exportData();
            return new StringSelection(tableWriter.getResult());
        } catch (IOException ex) {
            // IOException is rethrown unchecked because the copy action's listener cannot throw
            // checked exceptions.
            throw new RuntimeException(ex);
        }
    }

    private void export() {
        // The export controller is given the table, the table's window, the properties store and
        // the key of the delimiter property.
        JTableCsvExportController exportController = new JTableCsvExportController(
            getTableComponent(),
            UiUtils.getWindowForComponent(getTableComponent()),
            getPropertiesStore(),
            "fsa.reporting.renderer.csv.delimiter"
        );
        exportController.showDialog();
    }
}
