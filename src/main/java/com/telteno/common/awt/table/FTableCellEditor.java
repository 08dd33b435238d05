package com.telteno.common.awt.table;

import javax.swing.DefaultCellEditor;

import com.telteno.common.awt.FTextField;

/**
 * The library's default cell editor: an FTextField. Cancelling notifies the listeners.
 */
public class FTableCellEditor extends DefaultCellEditor {

    public FTableCellEditor() {
        super(new FTextField());
    }
}
