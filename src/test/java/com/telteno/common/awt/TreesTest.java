/*
 * Exercises this package's tree helpers on the event dispatch thread: rendering through chains of
 * rendering customizers, selection and row-height conveniences, right-click selection, popup
 * placement, and listener notification in AbstractTreeModel. Each test builds its own tree or
 * model, so ICON is the only shared state. The rendering test installs the shared cell renderer
 * and then swaps customizers. It shows that the text, colour, font and icons of a rendered cell
 * come from whichever customizer is current.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.telteno.common.awt.tree.AbstractTreeModel;
import com.telteno.common.awt.tree.FTreeCellRenderer;
import com.telteno.common.awt.tree.FTreeModelListener;

public class TreesTest {

    /**
     * A transparent 20x20 image. The rendering test sets an icon count of 2, and the rendered icon
     * is then 40 wide, twice this width.
     */
    private static final Icon ICON = new ImageIcon(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB));

    /**
     * Upper-cases node text and paints selected rows red; the rest comes from the default.
     */
    private static class ShoutingCustomizer extends AbstractTreeObjectRenderingCustomizerWrapper {
        /**
         * Wraps the default customizer, so each method not overridden here delegates to it.
         */
        ShoutingCustomizer() {
            super(DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer());
        }

        @Override
        public String getObjectVisualRepresentation(JTree tree, Object obj, int row) {
            // Upper-cases whatever the wrapped customizer produces, so "alpha" renders as "ALPHA".
            return super.getObjectVisualRepresentation(tree, obj, row).toUpperCase();
        }

        @Override
        public Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean hasFocus) {
            return selected ? Color.RED : super.getObjectForeground(obj, row, column, selected, hasFocus);
        }
    }

    @Test
    public void treeRendersNodesThroughItsCustomizer() {
        // The whole body runs on the event dispatch thread, where Swing components must be built
        // and queried.
        EventQueueUtilities.invokeAndWait(() -> {
            FTree tree = new FTree(new Object[] {"alpha", "beta"});
            tree.setCellRenderer(FTreeCellRenderer.getSharedInstance());
            // Before any customizer is set, the shared renderer shows the object's text unchanged.
            JLabel plain = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, "alpha", false, false, true, 0, false);
            assertEquals("alpha", plain.getText());

            List<Boolean> selectedSeen = new ArrayList<Boolean>();
            // This anonymous wrapper sits around ShoutingCustomizer. It records each selected flag
            // passed to the foreground call and supplies its own font and icons. Text still passes
            // through to ShoutingCustomizer.
            tree.setTreeObjectRenderingCustomizer(new AbstractTreeObjectRenderingCustomizerWrapper(new ShoutingCustomizer()) {
                @Override
                public Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean hasFocus) {
                    selectedSeen.add(selected);
                    return super.getObjectForeground(obj, row, column, selected, hasFocus);
                }

                @Override
                public Font getObjectFont(Object obj) {
                    return new Font(Font.SERIF, Font.BOLD, 20);
                }

                @Override
                public int getObjectIconCount(Object obj) {
                    return 2;
                }

                @Override
                public Icon getObjectIcon(Object obj, int iconNum, boolean selected) {
                    return ICON;
                }
            });
            // The cell is rendered as selected (third argument true), so ShoutingCustomizer
            // answers red.
            JLabel custom = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, "alpha", true, false, true, 0, false);
            assertEquals("ALPHA", custom.getText());
            assertEquals(Color.RED, custom.getForeground());
            assertEquals(Font.SERIF, custom.getFont().getName());
            // Two icons of width 20 give a combined width of 40.
            assertEquals(40, custom.getIcon().getIconWidth());
            // The foreground was asked for exactly once during this render, and it was passed
            // selected = true.
            assertEquals(List.of(true), selectedSeen);
            // convertValueToText also goes through the current customizer, not only the cell
            // renderer.
            assertEquals("BETA", tree.convertValueToText("beta", false, false, true, 1, false));
        });
    }

    @Test
    public void treeConveniences() {
        EventQueueUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
            DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
            DefaultMutableTreeNode a1 = new DefaultMutableTreeNode("a1");
            DefaultMutableTreeNode b = new DefaultMutableTreeNode("b");
            root.add(a);
            a.add(a1);
            root.add(b);
            FTree tree = new FTree(new javax.swing.tree.DefaultTreeModel(root));
            // The root is visible. Expanding row 1 (a) gives rows root=0, a=1, a1=2, b=3.
            tree.expandRow(1);
            tree.setSize(200, 200);
            // With nothing selected, the method returns null rather than an empty array.
            assertNull(tree.getSelectionPathsWithoutDescendants());

            TreePath pathA = new TreePath(new Object[] {root, a});
            TreePath pathA1 = pathA.pathByAddingChild(a1);
            TreePath pathB = new TreePath(new Object[] {root, b});
            tree.setSelectionPaths(new TreePath[] {pathA, pathA1, pathB});
            // pathA1 is dropped because it lies under the selected pathA. pathB is kept.
            assertArrayEquals(new TreePath[] {pathA, pathB}, tree.getSelectionPathsWithoutDescendants());

            // Asking to fit a 64-pixel icon sets the row height to exactly 64.
            tree.setRowHeightToFitIcon(64);
            assertEquals(64, tree.getRowHeight());

            // b is selected first. A right-button press inside row 2's bounds then moves the
            // selection to a1, as the assertion checks.
            tree.setSelectionPath(pathB);
            java.awt.Rectangle bounds = tree.getRowBounds(2);
            MouseEvent rightClick = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    bounds.x + 2, bounds.y + 2, 1, true, MouseEvent.BUTTON3);
            tree.dispatchEvent(rightClick);
            assertSame(a1, tree.getSelectedNode());

            // The tree is shown in a visible frame and given a popup menu before the popup
            // location is asked for.
            javax.swing.JFrame frame = new javax.swing.JFrame();
            frame.add(tree);
            frame.setBounds(0, 0, 300, 300);
            frame.setVisible(true);
            tree.setComponentPopupMenu(new javax.swing.JPopupMenu());
            tree.clearSelection();
            // With no selection and a null event, the popup goes to the tree's origin.
            assertEquals(new java.awt.Point(0, 0), tree.getPopupLocation(null));
            // Disposes the frame so its window does not outlive the test.
            frame.dispose();
        });
    }

    /**
     * A model whose root is a single leaf. fireAll calls the protected fire methods in the order
     * changed, inserted, removed, structure changed.
     */
    private static class ListModel extends AbstractTreeModel {
        public Object getRoot() { return "root"; }
        public int getIndexOfChild(Object parent, Object child) { return -1; }
        public Object getChild(Object parent, int index) { return null; }
        public int getChildCount(Object parent) { return 0; }
        public boolean isLeaf(Object node) { return true; }

        void fireAll(TreeModelEvent event) {
            fireTreeNodesChanged(event);
            fireTreeNodesInserted(event);
            fireTreeNodesRemoved(event);
            // This call takes no event. Listener 2's output ("2 changed root") shows that an event
            // whose path starts at the root still arrives.
            fireTreeStructureChanged();
        }
    }

    @Test
    public void treeModelNotifiesEveryListenerDespiteOneThatThrows() {
        List<String> calls = new ArrayList<String>();
        ListModel model = new ListModel();
        // Listener 1 is an FTreeModelListener, and it throws from treeNodesChanged.
        model.addTreeModelListener(new FTreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { throw new IllegalStateException("fails"); }
            public void treeNodesInserted(TreeModelEvent e) { calls.add("1 inserted"); }
            public void treeNodesRemoved(TreeModelEvent e) { calls.add("1 removed"); }
            public void treeStructureChanged(TreeModelEvent e) { calls.add("1 changed"); }
            public void treeStructureWillBeChanged(TreeModelEvent e) { calls.add("1 will"); }
            public void treeStructureWasChanged(TreeModelEvent e) { calls.add("1 was"); }
        });
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { calls.add("2 nodes changed"); }
            public void treeNodesInserted(TreeModelEvent e) { calls.add("2 inserted"); }
            public void treeNodesRemoved(TreeModelEvent e) { calls.add("2 removed"); }
            public void treeStructureChanged(TreeModelEvent e) { calls.add("2 changed " + e.getPath()[0]); }
        });
        TreeModelEvent event = new TreeModelEvent(model, new Object[] {"root"});
        model.fireAll(event);
        // Listener 1's throw does not stop listener 2 from getting nodes-changed. For the
        // structure change, listener 1 hears "will" before any listener hears "changed", and "was"
        // after all of them. Listeners are called in the order they were added.
        assertEquals(List.of("2 nodes changed", "1 inserted", "2 inserted", "1 removed", "2 removed",
                "1 will", "1 changed", "2 changed root", "1 was"), calls);
    }
}
