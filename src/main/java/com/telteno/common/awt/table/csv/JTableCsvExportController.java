/*
 * Plugs a table into the shared CSV export flow: the base class takes the parent window, the
 * properties store and the delimiter property name, and calls createTableExporter with the output
 * writer and the chosen delimiter. Each exporter it returns covers every row the table has at that
 * moment.
 */
package com.telteno.common.awt.table.csv;

import java.awt.Window;
import java.io.Writer;
import java.util.stream.IntStream;

import com.telteno.common.awt.FTable;
import com.telteno.common.util.IndexArrayIterator;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.csv.DelimitedTableWriter;
import com.telteno.common.util.csv.TableExporter;

/**
 * Exports all rows of a table to a CSV file.
 */
public class JTableCsvExportController extends AbstractCsvExportController {

    private final FTable table;

    public JTableCsvExportController(FTable table, Window parentWindow, PropertiesStore propertiesStore,
            String delimiterPropertyName) {
        super(parentWindow, propertiesStore, delimiterPropertyName);
        this.table = table;
    }

    @Override
    protected TableExporter createTableExporter(Writer out, char delimiter) {
        // The indices run from 0 to the table's row count minus one, in view order; a table with 3
        // rows gives [0, 1, 2], and an empty table writes no rows.
        return new JTableExporter(new DelimitedTableWriter(out, delimiter), table,
                new IndexArrayIterator(IntStream.range(0, table.getRowCount()).toArray()));
    }
}
