package com.telteno.common.util.csv;

import java.io.IOException;
import java.util.List;

/**
 * Writes a table row by row.
 */
public interface TableWriter {

    void writeRow(List<String> cells) throws IOException;
}
