package com.telteno.common.util.csv;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes a table as delimiter-separated values. A value holding the delimiter, a quote or a line
 * break is quoted, its quotes doubled.
 */
public class DelimitedTableWriter implements TableWriter {

    private final Writer out;
    private final char delimiter;

    public DelimitedTableWriter(Writer out, char delimiter) {
        this.out = out;
        this.delimiter = delimiter;
    }

    @Override
    public void writeRow(List<String> cells) throws IOException {
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) {
                out.write(delimiter);
            }
            String cell = cells.get(i);
            if (cell.indexOf(delimiter) != -1 || cell.indexOf('"') != -1 || cell.indexOf('\n') != -1
                    || cell.indexOf('\r') != -1) {
                cell = '"' + cell.replace("\"", "\"\"") + '"';
            }
            out.write(cell);
        }
        out.write(System.lineSeparator());
    }
}
