package com.telteno.common.awt.table;

import java.util.EventListener;

/**
 * Told when the sorting of a table changes.
 */
public interface SortingChangeListener extends EventListener {

    /**
     * Typed Class constant for this interface, the key in listener lists.
     */
    Class<SortingChangeListener> CLASS = SortingChangeListener.class;

    void sortingChanged(SortingChangeEvent event);
}
