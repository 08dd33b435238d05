/*
 * Builds and shows a demo window: a sortable two-column table of string-array rows, a tree of two
 * names and a grid of labelled input fields, each on its own tab, with a status panel along the
 * bottom. All of this is built inside the Runnable passed to invokeInEdt. The two column
 * properties read positions 0 and 1 of each row array, so every row given to fill needs at least
 * two elements. addField puts one label and one field on each grid row, so callers pass a distinct
 * row number per pair.
 */
package com.telteno.common.awt.example;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JComponent;

import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.KeycodeField;
import com.telteno.common.awt.StatusBarMonitor;
import com.telteno.common.awt.TimeTicksField;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;

/**
 * An example of a calling program: a frame with tabs holding an item table, a tree and fields,
 * and a status bar. It runs until the frame is closed.
 */
public final class LibraryExample {

    /**
     * Shows element 0 of the row array; a shorter array throws ArrayIndexOutOfBoundsException when
     * the cell is read.
     */
    private static final ItemProperty<String[]> NAME = new AbstractItemProperty<String[]>("Name", "name") {
        public Object getValue(String[] item) {
            return item[0];
        }
    };

    /**
     * Shows element 1 of the row array, so every row needs at least two elements.
     */
    private static final ItemProperty<String[]> LOCATION = new AbstractItemProperty<String[]>("Location", "location") {
        public Object getValue(String[] item) {
            return item[1];
        }
    };

    public static void main(String[] args) {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                // The look and feel is set before any component is created, so each component
                // takes its UI from it without a later tree update.
                UiUtils.initSystemLookAndFeel();

                // The column order follows the list order: NAME first, then LOCATION.
                ItemsTable<String[]> table = new ItemsTable<String[]>("hosts", Arrays.asList(NAME, LOCATION));
                table.setSortingEnabled(true);
                // Each array is one row laid out as {name, location}, matching the indices the two
                // properties read.
                table.fill(Arrays.asList(new String[] {"gateway", "Server room"}, new String[] {"printer", "Office"}));

                FPanel fields = new FPanel(new FGridBagLayout());
                // Rows 0, 1 and 2 keep the three label and field pairs in separate grid rows.
                addField(fields, 0, "Host name:", new FTextField(20));
                addField(fields, 1, "Timeout:", new TimeTicksField());
                addField(fields, 2, "Keycode:", new KeycodeField(null, "keycode"));

                FTabbedPane tabs = new FTabbedPane();
                tabs.addTab("Hosts", new FScrollPane(table));
                tabs.addTab("Tree", new FScrollPane(new FTree(new Object[] {"gateway", "printer"})));
                tabs.addTab("Fields", fields);

                FPanel statusBar = new FPanel();
                FFrame frame = new FFrame("Library example", true);
                frame.getContentPane().setLayout(new BorderLayout());
                frame.getContentPane().add(tabs, BorderLayout.CENTER);
                frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
                // The status panel is passed as both arguments, and "Ready" is the first text
                // shown.
                new StatusBarMonitor(statusBar, statusBar).showStatus("Ready");
                frame.setResizable(true);
                // The size is set before the frame is centred, because centring uses the frame's
                // current size.
                frame.setSize(new Dimension(560, 400));
                // A null argument centres the frame on the screen.
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    /**
     * Adds a label in grid column 0 and its field in column 1 of the given row.
     */
    private static void addField(FPanel panel, int row, String label, JComponent field) {
        // Weight 0.0 and no fill keep the label at its preferred width, anchored west.
        panel.add(new FLabel(label), FGridBagLayout.getSharedConstraints(0, row, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 8, 0, 8));
        // Weight 1.0 gives this column the spare width, but with no fill the field keeps its
        // preferred size and stays anchored west.
        panel.add(field, FGridBagLayout.getSharedConstraints(1, row, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 8));
    }

    /**
     * The class only holds main, so no instances are made.
     */
    private LibraryExample() { }
}
