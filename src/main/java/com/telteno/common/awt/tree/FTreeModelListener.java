/*
 * Adds two callbacks that AbstractTreeModel calls just before and just after treeStructureChanged.
 */
package com.telteno.common.awt.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public interface FTreeModelListener extends TreeModelListener {

    void treeStructureWillBeChanged(TreeModelEvent e);

    void treeStructureWasChanged(TreeModelEvent e);

}
