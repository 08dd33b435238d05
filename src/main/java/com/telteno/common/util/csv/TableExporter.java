package com.telteno.common.util.csv;

import java.io.IOException;

/**
 * Writes a table's data out.
 */
public interface TableExporter {

    void exportData() throws IOException;
}
