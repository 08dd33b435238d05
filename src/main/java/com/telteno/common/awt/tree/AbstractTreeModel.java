/*
 * Base TreeModel that owns the listener list and dispatches events, leaving the tree's shape to
 * subclasses. A structure change is sent as three passes over the listeners. The first and last
 * passes reach only FTreeModelListener instances, so those listeners can act before and after the
 * standard treeStructureChanged call. Editing values through valueForPathChanged is not supported
 * and throws.
 */
package com.telteno.common.awt.tree;

import com.telteno.common.util.ErrorLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract  class AbstractTreeModel implements TreeModel {

    public static enum EventType {
        NODE_CHANGED,
        NODE_INSERTED,
        NODE_REMOVED,
        STRUCTURE_WILL_BE_CHANGED,
        STRUCTURE_CHANGED,
        STRUCTURE_WAS_CHANGED
    }

    /**
     * A copy-on-write list lets listeners be added or removed while an event is being fired
     * without a ConcurrentModificationException; such changes take effect only from the next fire.
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    private final List<TreeModelListener> treeModelListeners = new CopyOnWriteArrayList<TreeModelListener>();

    protected AbstractTreeModel() {
    }

    @Override
    public final void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.add(l);
    }

    @Override
    public final void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.remove(l);
    }

    protected void fireTreeNodesChanged(TreeModelEvent event) {
        fireTreeModelListener(event, EventType.NODE_CHANGED);
    }

    protected void fireTreeNodesInserted(TreeModelEvent event) {
        fireTreeModelListener(event, EventType.NODE_INSERTED);
    }

    protected void fireTreeNodesRemoved(TreeModelEvent event) {
        fireTreeModelListener(event, EventType.NODE_REMOVED);
    }

    protected void fireTreeStructureChanged() {
        // The no-argument form reports the whole tree as changed, using a path that holds only the
        // root.
        fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{getRoot()}));
    }

    protected void fireTreeStructureChanged(TreeModelEvent event) {
        // Each phase finishes for all listeners before the next begins, so every listener hears
        // "will be changed" before any listener hears treeStructureChanged.
        fireTreeModelListener(event, EventType.STRUCTURE_WILL_BE_CHANGED);
        fireTreeModelListener(event, EventType.STRUCTURE_CHANGED);
        fireTreeModelListener(event, EventType.STRUCTURE_WAS_CHANGED);
    }

    /**
     * A RuntimeException from one listener is logged and the loop goes on to the remaining
     * listeners; Errors are not caught and end the dispatch.
     */
    protected void fireTreeModelListener(TreeModelEvent event, EventType type) {
        for (TreeModelListener treeModelListener : treeModelListeners) {
            try {
                switch (type) {
                    case NODE_CHANGED:
                        treeModelListener.treeNodesChanged(event);
                        break;
                    case NODE_INSERTED:
                        treeModelListener.treeNodesInserted(event);
                        break;
                    case NODE_REMOVED:
                        treeModelListener.treeNodesRemoved(event);
                        break;
                    case STRUCTURE_WILL_BE_CHANGED:
                        // Plain TreeModelListeners have no method for this phase and are skipped.
                        if (treeModelListener instanceof FTreeModelListener) {
                            ((FTreeModelListener) treeModelListener).treeStructureWillBeChanged(event);
                        }
                        break;
                    case STRUCTURE_CHANGED:
                        treeModelListener.treeStructureChanged(event);
                        break;
                    case STRUCTURE_WAS_CHANGED:
                        if (treeModelListener instanceof FTreeModelListener) {
                            ((FTreeModelListener) treeModelListener).treeStructureWasChanged(event);
                        }
                        break;
                    default:
                }
            } catch (RuntimeException ex) {
                ErrorLog.log(ex);
            }
        }
    }

    @Override
    abstract public Object getRoot();

    @Override
    abstract public int getIndexOfChild(Object parent, Object child);

    @Override
    abstract public Object getChild(Object parent, int index);

    @Override
    abstract public int getChildCount(Object parent);

    @Override
    abstract public boolean isLeaf(Object node);

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        throw new UnsupportedOperationException();
    }

}
