package com.telteno.common.awt.wizard;

/**
 * Decides the order of a wizard's pages. Supplied by the user of the wizard.
 */
public interface PagesSequencer {

    /**
     * The page shown now; the first page when the wizard starts.
     */
    WizardPage getCurrentPage();

    /**
     * Advances and returns the new current page.
     */
    WizardPage nextPage();

    /**
     * Goes back and returns the new current page.
     */
    WizardPage prevPage();

    /**
     * Whether the current page is one the wizard may finish on.
     */
    boolean isLastPageReached();

    boolean hasNextPage();

    boolean hasPrevPage();
}
