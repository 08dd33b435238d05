package com.telteno.common.util.csv;

import java.util.List;

/**
 * Collects a table as text: cells separated by TAB, each row ended by a newline.
 */
public class TabbedStringTableWriter implements TableWriter {

    private final StringBuilder result = new StringBuilder();

    @Override
    public void writeRow(List<String> cells) {
        result.append(String.join("\t", cells)).append('\n');
    }

    public String getResult() {
        return result.toString();
    }
}
