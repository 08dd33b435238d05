/*
 * One shared filter that accepts .csv files, with its description read from the resource string
 * "description".
 */
package com.telteno.common.awt.table.csv;

import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.util.ResourceUtils;

/**
 * The file filter for CSV files.
 */
public class CsvFileFilter extends ExtensionFileFilter {

    private static final CsvFileFilter INSTANCE = new CsvFileFilter();

    public static CsvFileFilter getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to reach the filter.
     */
    private CsvFileFilter() {
        super(".csv", ResourceUtils.getResourceString("description"));
    }
}
