/*
 * Drives FTable and its helpers on a live frame. It covers key bindings, right-click selection,
 * double-click actions and row deletion, clipboard copy and the context menu, and CSV export
 * through JTableCsvExportController. It also covers header-click sorting with its change events,
 * saving and restoring column and sort state through a PropertiesStore, hiding columns from the
 * header popup, and Boolean, link and tooltip cells. Most tests run their body in one
 * invokeAndWait and fake input by dispatching MouseEvents or running key-bound actions directly.
 * The export test stays off the event thread, because the file chooser and its message boxes are
 * modal, and uses Gui to start, find and click them.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Test;

import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.FTableHeader;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.csv.JTableCsvExportController;
import com.telteno.common.style.Style;
import com.telteno.common.util.IntList;
import com.telteno.common.util.PropertiesStore;

public class TablesTest {

    /**
     * Property key under which the export controller reads and stores the CSV delimiter; store()
     * gives it the default ",".
     */
    private static final String DELIMITER = "fsa.reporting.renderer.csv.delimiter";

    @After
    public void disposeWindows() {
        Gui.disposeWindows();
    }

    /**
     * Three rows, b/2/true, a/1/false and c/3/false. Column 2 reports Boolean, so JTable gives it
     * checkbox rendering, while the other columns report Object.
     */
    private static DefaultTableModel model() {
        return new DefaultTableModel(new Object[][] {{"b", 2, true}, {"a", 1, false}, {"c", 3, false}},
                new Object[] {"Name", "Size", "Flag"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                return column == 2 ? Boolean.class : Object.class;
            }
        };
    }

    /**
     * validate lays the frame out, so cell and header rectangles have real sizes before tests
     * compute click points from them.
     */
    private static JFrame show(FTable table) {
        JFrame frame = new JFrame();
        frame.add(new FScrollPane(table));
        frame.setSize(400, 300);
        frame.setVisible(true);
        frame.validate();
        return frame;
    }

    private static void press(Component c, int id, int x, int y, int button, int clicks, boolean popup) {
        // The modifier mask matches the button, so listeners that test BUTTON3_DOWN_MASK or
        // BUTTON1_DOWN_MASK see a consistent event.
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, clicks, popup, button));
    }

    /**
     * Runs the action bound to the keystroke directly, skipping focus and key dispatch; an unbound
     * keystroke gives null here and so a NullPointerException.
     */
    private static void key(FTable table, int keyCode, int modifiers) {
        table.getActionForKeyStroke(KeyStroke.getKeyStroke(keyCode, modifiers))
                .actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
    }

    /**
     * Empty user properties over defaults that hold only the delimiter, so getProperty falls back
     * to "," until something is stored.
     */
    private static PropertiesStore store() {
        Properties defaults = new Properties();
        defaults.setProperty(DELIMITER, ",");
        return new PropertiesStore(new Properties(), defaults);
    }

    @Test
    public void tableKeysMouseAndDeletion() throws Exception {
        DefaultTableModel model = model();
        FTable table = EventQueueUtilities.getValueFromEdt(() -> new FTable(model));
        EventQueueUtilities.invokeAndWait(() -> {
            show(table);
            assertEquals(Style.SELECTION_ACTIVE_BACKGROUND_COLOR, table.getSelectionBackground());
            // END selects the last of the three rows (2), and HOME selects the first.
            key(table, KeyEvent.VK_END, 0);
            assertEquals(2, table.getSelectedRow());
            key(table, KeyEvent.VK_HOME, 0);
            assertEquals(0, table.getSelectedRow());
            assertEquals("f-focusNext", table.getInputMap(FTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .get(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)));
            assertEquals("stop", table.getInputMap(FTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)));

            Rectangle cell = table.getCellRect(1, 1, true);
            // A right-button press flagged as a popup trigger selects the cell under it, row 1 and
            // column 1.
            press(table, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2, MouseEvent.BUTTON3, 1, true);
            assertEquals(1, table.getSelectedRow());
            assertEquals(1, table.getSelectedColumn());
            // Per the assertions, this call moves the selection one row down, from row 1 to row 2,
            // and leaves the column at 1.
            table.setBlockIncrement(-1);
            assertEquals(2, table.getSelectedRow());
            assertEquals(1, table.getSelectedColumn());

            List<Object> actions = new ArrayList<Object>();
            table.addActionListener(actions::add);
            Rectangle text = table.getCellRect(0, 0, true);
            // A left click with click count 2 fires exactly one ActionEvent to the table's action
            // listeners.
            press(table, MouseEvent.MOUSE_CLICKED, text.x + 2, text.y + 2, MouseEvent.BUTTON1, 2, false);
            assertEquals(1, actions.size());

            // With nothing selected, deleting row 2 of 3 ends with row 1, the new last row,
            // selected. That happens only after the events queued by the deletion run, which is
            // why the check follows Gui.flush outside this block.
            table.clearSelection();
            model.removeRow(2);
        });
        Gui.flush();
        assertEquals(1, (int) EventQueueUtilities.getValueFromEdt(table::getSelectedRow));
    }

    private static JPopupMenu showContextMenu(FTable table, Component on, int x, int y) {
        // The popup may be placed in the frame's layered pane or in a window of its own, so the
        // layered pane is searched first and then every window.
        press(on, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3, 1, true);
        for (Component c : Gui.all(table.getRootPane().getLayeredPane(), JPopupMenu.class)) {
            if (c.isShowing()) {
                return (JPopupMenu) c;
            }
        }
        for (Window w : Window.getWindows()) {
            for (JPopupMenu menu : Gui.all(w, JPopupMenu.class)) {
                if (menu.isShowing()) {
                    return menu;
                }
            }
        }
        throw new AssertionError("No menu");
    }

    private static JMenuItem item(JPopupMenu menu, String text) {
        return Gui.all(menu, JMenuItem.class).stream().filter(i -> text.equals(i.getText())).findFirst().get();
    }

    @Test
    public void contextMenuCopiesSelectsAllAndOffersExportWithAStore() throws Exception {
        FTable table = EventQueueUtilities.getValueFromEdt(() -> new FTable(model()));
        EventQueueUtilities.invokeAndWait(() -> {
            show(table);
            table.setRowSelectionInterval(0, 1);
            // Ctrl+C puts the two selected rows on the system clipboard as tab-separated cells,
            // each row ending in "\n", with Booleans as "true" and "false".
            key(table, KeyEvent.VK_C, InputEvent.CTRL_MASK);
            try {
                assertEquals("b\t2\ttrue\na\t1\tfalse\n", Toolkit.getDefaultToolkit().getSystemClipboard()
                        .getData(DataFlavor.stringFlavor));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            Component viewport = table.getParent();
            // y is 5 pixels above the viewport's bottom, below the three rows, so the menu opens
            // over empty space; Copy is still enabled because rows 0 and 1 stay selected.
            JPopupMenu menu = showContextMenu(table, viewport, 10, viewport.getHeight() - 5);
            assertTrue(item(menu, "Copy as Text").isEnabled());
            // Export... stays hidden until the table has a PropertiesStore; after
            // setPropertiesStore below it is visible.
            assertFalse(item(menu, "Export...").isVisible());
            item(menu, "Select All").doClick();
            assertEquals(3, table.getSelectedRowCount());
            menu.setVisible(false);

            table.setPropertiesStore(store());
            menu = showContextMenu(table, table, 5, 5);
            assertTrue(item(menu, "Export...").isVisible());
            menu.setVisible(false);
        });
    }

    @Test
    public void csvExportWritesTheFileWithTheStoredDelimiter() throws Exception {
        File dir = Files.createTempDirectory("export").toFile();
        PropertiesStore store = store();
        FTable table = EventQueueUtilities.getValueFromEdt(() -> {
            FTable t = new FTable(model());
            // The third row's name contains ";", the delimiter set in the first run, so the
            // exported cell has to be quoted.
            t.setValueAt("x;y", 2, 0);
            return t;
        });
        JFrame frame = EventQueueUtilities.getValueFromEdt(() -> show(table));
        // Run 0 changes the delimiter to ";" through the Options dialog and writes table.csv. Run
        // 1 writes it again with the stored ";" and has to confirm overwriting the existing file.
        for (int run = 0; run < 2; run++) {
            JTableCsvExportController controller = EventQueueUtilities.getValueFromEdt(
                    () -> new JTableCsvExportController(table, frame, store, DELIMITER));
            // showDialog blocks while the chooser is open, so it runs through startLater, and the
            // test waits for the chooser dialog to be showing before using it.
            AtomicReference<Object> shown = Gui.startLater(() -> { controller.showDialog(); return "closed"; });
            Gui.window(FDialog.class, d -> d == controller.getChooserDialog());
            EventQueueUtilities.invokeAndWait(() -> {
                controller.setCurrentDirectory(dir);
                controller.setSelectedFile(new File(dir, "table"));
            });
            if (run == 0) {
                // Options... opens a modal dialog, hence clickLater; the await after pressing "ok"
                // waits for that click to return.
                AtomicReference<Object> clicked = Gui.clickLater(controller.getChooserDialog(), "Options...");
                FDialog options = Gui.window(FDialog.class, d -> "CSV Options".equals(d.getTitle()));
                EventQueueUtilities.invokeAndWait(() -> Gui.all(options, FTextField.class).get(0).setText(";"));
                Gui.click(options, "ok");
                Gui.await(clicked);
                assertEquals(";", store.getProperty(DELIMITER));
            }
            // approveSelection also blocks on modal message boxes, so it runs through startLater
            // as well; its result and showDialog's are checked only after the final OK.
            AtomicReference<Object> approved = Gui.startLater(() -> { controller.approveSelection(); return "done"; });
            if (run == 1) {
                FDialog question = Gui.window(FDialog.class, d -> Gui.all(d, JLabel.class).stream()
                        .anyMatch(l -> l.getText() != null && l.getText().contains("already exists")));
                Gui.click(question, "Yes");
            }
            FDialog message = Gui.window(FDialog.class, d -> Gui.all(d, JLabel.class).stream()
                    .anyMatch(l -> l.getText() != null && l.getText().startsWith("The table was exported")));
            Gui.click(message, "OK");
            assertEquals("done", Gui.await(approved));
            assertEquals("closed", Gui.await(shown));
        }
        // ".csv" is appended to the chosen name "table"; cells are joined with ";" and "x;y" is
        // wrapped in double quotes.
        List<String> lines = Files.readAllLines(new File(dir, "table.csv").toPath());
        assertEquals(Arrays.asList("b;2;true", "a;1;false", "\"x;y\";3;false"), lines);
    }

    @Test
    public void headerClicksSortAndNotifyListeners() throws Exception {
        EventQueueUtilities.invokeAndWait(() -> {
            FTable table = new FTable(model());
            show(table);
            table.setSortingEnabled(true);
            List<SortingChangeEvent> events = new ArrayList<SortingChangeEvent>();
            table.addSortingChangeListener(events::add);
            FTableHeader header = (FTableHeader) table.getTableHeader();
            Rectangle second = header.getHeaderRect(1);
            // Clicking the Size header sorts by column 1 ascending, and a second click flips it to
            // descending. Clicking Name then gives the order [0, 1], Name first. Each click fires
            // one event, three in all, with the header as the source.
            press(header, MouseEvent.MOUSE_CLICKED, second.x + second.width / 2, 5, MouseEvent.BUTTON1, 1, false);
            assertEquals(1, table.getSortingOrder().getInt(0));
            assertEquals(SortOrder.ASCENDING, table.getSortingDirections().get(0));
            press(header, MouseEvent.MOUSE_CLICKED, second.x + second.width / 2, 5, MouseEvent.BUTTON1, 1, false);
            assertEquals(SortOrder.DESCENDING, table.getSortingDirections().get(0));
            Rectangle first = header.getHeaderRect(0);
            press(header, MouseEvent.MOUSE_CLICKED, first.x + first.width / 2, 5, MouseEvent.BUTTON1, 1, false);
            assertEquals(Arrays.asList(0, 1), new ArrayList<Integer>(table.getSortingOrder()));
            assertEquals(3, events.size());
            assertSame(header, events.get(2).getSource());
            PropertiesStore saved = store();
            table.saveUiState(saved, "t");
            // No column is hidden, so the excluded-columns entry is saved as an empty string.
            assertEquals("", saved.getProperty("t" + FTableColumnModel.EXCLUDED_COLUMNS_SUFFIX));

            // Disabling sorting removes the row sorter; painting the header into an image
            // afterwards must still succeed.
            table.setSortingEnabled(false);
            assertFalse(table.isSortingEnabled());
            assertNull(table.getRowSorter());
            header.paint(new BufferedImage(400, 30, BufferedImage.TYPE_INT_ARGB).getGraphics());
        });
    }

    @Test
    public void uiStateSurvivesASaveAndRestore() {
        EventQueueUtilities.invokeAndWait(() -> {
            PropertiesStore store = store();
            List<String> ids = Arrays.asList("name", "size", "flag");
            FTable table = new FTable(model());
            table.setSortingEnabled(true);
            // Restored from the still-empty store first. ids gives one name per model column,
            // which later lets getVirtualColumnIndex find "size".
            table.restoreUiState(store, "t", ids);
            FTableColumnModel columns = (FTableColumnModel) table.getColumnModel();
            // Moving Flag to the front gives Flag, Name, Size. Column 1, now Name, gets width 123,
            // and Size is hidden. The restored table should therefore show two columns, Flag then
            // Name, with Name's preferred width 123.
            columns.moveColumn(2, 0);
            columns.getColumn(1).setWidth(123);
            columns.getColumn(1).setPreferredWidth(123);
            columns.setColumnVisible(columns.getVirtualColumnIndex("size"), false);
            IntList order = new IntList();
            order.add(1);
            // Sorts by model column 1, Size, descending, even though that column is hidden; the
            // restored table must bring back both order and direction.
            table.setSortingOrder(order);
            table.setSortingDirections(Arrays.asList(SortOrder.DESCENDING));
            table.saveUiState(store, "t");

            FTable restored = new FTable(model());
            restored.setSortingEnabled(true);
            restored.restoreUiState(store, "t", ids);
            assertEquals(2, restored.getColumnCount());
            assertEquals("Flag", restored.getColumnName(0));
            assertEquals("Name", restored.getColumnName(1));
            assertEquals(123, restored.getColumnModel().getColumn(1).getPreferredWidth());
            assertEquals(1, restored.getSortingOrder().getInt(0));
            assertEquals(SortOrder.DESCENDING, restored.getSortingDirections().get(0));
        });
    }

    @Test
    public void columnsHideAndShowFromTheHeaderPopup() {
        EventQueueUtilities.invokeAndWait(() -> {
            FTable table = new FTable(model());
            show(table);
            FTableHeader header = (FTableHeader) table.getTableHeader();
            header.setReorderingAllowed(true);
            // Replacing the model, then giving the header a fresh column model and handing back
            // the table's own, leaves the header on the table's FTableColumnModel for the popup
            // below.
            table.setModel(model());
            header.setColumnModel(new FTableColumnModel());
            header.setColumnModel(table.getColumnModel());
            FTableColumnModel columns = (FTableColumnModel) table.getColumnModel();
            // After hiding column 1, two columns show, while isColumnVisible(1) still answers for
            // it by its virtual index.
            columns.setColumnVisible(1, false);
            assertEquals(2, table.getColumnCount());
            assertFalse(columns.isColumnVisible(1));

            // A right press on the header opens one popup with an item for each of the three
            // columns, the hidden one included. Item 1 is unselected, and clicking it brings Size
            // back at view position 1.
            press(header, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3, 1, true);
            List<JPopupMenu> menus = new ArrayList<JPopupMenu>();
            for (Window w : Window.getWindows()) {
                Gui.all(w, JPopupMenu.class).stream().filter(Component::isShowing).forEach(menus::add);
            }
            assertEquals(1, menus.size());
            List<JMenuItem> items = Gui.all(menus.get(0), JMenuItem.class);
            assertEquals(3, items.size());
            assertFalse(items.get(1).isSelected());
            items.get(1).doClick();
            assertEquals(3, table.getColumnCount());
            assertEquals("Size", table.getColumnName(1));
            menus.get(0).setVisible(false);
        });
    }

    @Test
    public void cellsToggleLinkFitAndShowTooltips() throws Exception {
        EventQueueUtilities.invokeAndWait(() -> {
            DefaultTableModel model = model();
            FTable table = new FTable(model);
            JFrame frame = show(table);
            Rectangle flag = table.getCellRect(0, 2, true);
            // Pressing the row-0 checkbox cell flips true to false without leaving an editor open;
            // space on the selected row-1 cell then flips false to true.
            press(table, MouseEvent.MOUSE_PRESSED, flag.x + flag.width / 2, flag.y + flag.height / 2,
                    MouseEvent.BUTTON1, 1, false);
            assertEquals(false, model.getValueAt(0, 2));
            assertFalse(table.isEditing());
            table.changeSelection(1, 2, false, false);
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
            assertEquals(true, model.getValueAt(1, 2));

            List<URI> links = new ArrayList<URI>();
            table.addHyperlinkActivationListener((uri, point) -> links.add(uri));
            // Column 0 gets a URI built from its value, so its renderer contains a button, and
            // column 1 gets a text too long for its cell.
            table.setTableObjectRenderingCustomizer(new DefaultObjectRenderingCustomizer() {
                @Override
                public URI getObjectUri(Object object, int row, int column) {
                    return column == 0 ? URI.create("http://localhost/" + object) : null;
                }

                @Override
                public String getObjectVisualRepresentation(javax.swing.JTable t, Object obj, int row, int column) {
                    return column == 1 ? "size " + obj + " with a long text that cannot fit in the cell" : String.valueOf(obj);
                }
            });
            Component link = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
            assertTrue(!Gui.all(link, AbstractButton.class).isEmpty());
            Rectangle linkCell = table.getCellRect(0, 0, true);
            // A press near the left edge of the link cell fires the listener with the URI made
            // from the row-0 value "b".
            press(table, MouseEvent.MOUSE_PRESSED, linkCell.x + 3, linkCell.y + linkCell.height / 2,
                    MouseEvent.BUTTON1, 1, false);
            assertEquals(Arrays.asList(URI.create("http://localhost/b")), links);

            Rectangle size = table.getCellRect(0, 1, true);
            // Hovering the Size cell gives its whole visual text as the tooltip.
            MouseEvent hover = new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, size.x + 5, size.y + 5, 0, false);
            assertEquals("size 2 with a long text that cannot fit in the cell", table.getToolTipText(hover));

            int before = table.getColumnModel().getColumn(1).getWidth();
            // The preferred width must end up larger than the column's current width, which the
            // long visual text of column 1 calls for.
            table.setColumnAutoResize(1);
            assertTrue(table.getColumnModel().getColumn(1).getPreferredWidth() > before);
            frame.dispose();
        });
    }
}
