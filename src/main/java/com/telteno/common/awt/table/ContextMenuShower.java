/*
 * Listens for mouse presses and releases on a table header and, on a popup trigger, builds a fresh
 * menu with one check item per column of an FTableColumnModel. Each item's state is the column's
 * current visibility, and toggling it sets that column's visibility by its index in getAllColumns.
 */
package com.telteno.common.awt.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.table.TableColumn;

import com.telteno.common.awt.FPopupMenu;

/**
 * Shows the header's popup menu: one check item per column, which hides or shows the column.
 */
public class ContextMenuShower extends MouseAdapter {

    /**
     * Set by init, which must run before any mouse event reaches this listener.
     */
    private FTableHeader header;

    public void init(FTableHeader header) {
        this.header = header;
    }

    /**
     * Both press and release are checked because the popup trigger comes on press on some
     * platforms and on release on others.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        // Headers with any other column model get no menu.
        if (e.isPopupTrigger() && header.getColumnModel() instanceof FTableColumnModel) {
            final FTableColumnModel columnModel = (FTableColumnModel) header.getColumnModel();
            FPopupMenu menu = new FPopupMenu();
            List<TableColumn> columns = columnModel.getAllColumns();
            for (int i = 0; i < columns.size(); i++) {
                // A copy of the loop index that the listener lambda can capture.
                final int index = i;
                // Hidden columns are listed as well, unchecked, so they can be shown again.
                final JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(columns.get(i).getHeaderValue()),
                        columnModel.isColumnVisible(i));
                item.addActionListener(event -> columnModel.setColumnVisible(index, item.isSelected()));
                menu.add(item);
            }
            menu.show(header, e.getX(), e.getY());
        }
    }
}
