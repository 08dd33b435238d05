package com.telteno.common.awt;

import com.telteno.common.util.PropertiesStore;

/**
 * Abstract implementation of MVC Controller on
 * the operations performed on some common table.
 */
public abstract class AbstractCommonTableOperations {

    private FTable tableComponent;

    /**
     * Method for initializing the context menu.
     */
    protected abstract void initContextMenu();

    /**
     * Method for updating the context menu.
     */
    protected abstract void updateContextMenu();

    /**
     * Method for getting properties store instance.
     */
    protected final PropertiesStore getPropertiesStore() {
        // Throws NullPointerException if called before setTableComponent has stored a table.
        return this.tableComponent.getPropertiesStore();
    }

    /**
     * Method for getting table component for which the operations are done.
     */
    protected final FTable getTableComponent() {
        return this.tableComponent;
    }

    /**
     * Intentionally package access.
     * Should never be called by derived classes.
     */
    final void setTableComponent(FTable tableComponent) {
        // The table is stored before initContextMenu runs, because subclasses reach it through
        // getTableComponent while building the menu.
        this.tableComponent = tableComponent;
        initContextMenu();
    }
}
