/*
 * A TableColumn made from a model index and a width, adding nothing more.
 */
package com.telteno.common.awt.table;

import javax.swing.table.TableColumn;

/**
 * The library's table column.
 */
public class FTableColumn extends TableColumn {

    public FTableColumn(int modelIndex, int width) {
        super(modelIndex, width);
    }
}
