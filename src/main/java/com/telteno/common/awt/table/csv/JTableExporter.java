/*
 * Writes the chosen rows of an FTable through a TableWriter, one writeRow per row. Each cell is
 * the text the table's rendering customizer produces for it, so the output matches what the table
 * shows rather than the raw model values. No header row is written here.
 */
package com.telteno.common.awt.table.csv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.telteno.common.awt.FTable;
import com.telteno.common.util.IndexArrayIterator;
import com.telteno.common.util.csv.TableExporter;
import com.telteno.common.util.csv.TableWriter;

/**
 * Exports the given rows of a table: the visible columns in view order, each cell as the table
 * shows its text.
 */
public class JTableExporter implements TableExporter {

    private final TableWriter writer;
    private final FTable table;
    private final IndexArrayIterator rows;

    public JTableExporter(TableWriter writer, FTable table, IndexArrayIterator rows) {
        this.writer = writer;
        this.table = table;
        this.rows = rows;
    }

    @Override
    public void exportData() throws IOException {
        while (rows.hasNext()) {
            int row = rows.next();
            // The column count is read again on each pass of the inner loop, so every row has one
            // cell per column.
            List<String> cells = new ArrayList<String>(table.getColumnCount());
            for (int column = 0; column < table.getColumnCount(); column++) {
                // The same customizer call the cell renderer uses for the cell text.
                String text = table.getTableObjectRenderingCustomizer()
                        .getObjectVisualRepresentation(table, table.getValueAt(row, column), row, column);
                // A null representation is written as an empty cell, so the cell count still
                // matches the column count.
                cells.add(text != null ? text : "");
            }
            writer.writeRow(cells);
        }
    }
}
