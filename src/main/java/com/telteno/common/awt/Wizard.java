package com.telteno.common.awt;

import java.awt.Window;

/** Any wizard dialog should implement this. Primarily we need it
 *  with WizardPage in order to maintain information about
 *  previous/next page and which is the current one */
public interface Wizard {
    public java.awt.Window getWindow();

    public abstract void addPage(WizardPage page, String pageName);
    public abstract void removePage(WizardPage page);
    public abstract WizardPage getCurrentPage();

    /**
     * Looks up a page by the name it was added under in addPage.
     */
    public abstract WizardPage getWizardPage(String pageName);

    /** Returns true if current page is last. */
    public abstract boolean isLastPage();

    /** Returns the first page of the wizard, if any. */
    public abstract WizardPage getFirstPage();

    /** Sets the name of the page selected by "next" from the given page */
    public abstract void setNextPageName(String page, String next);
    /** Sets the name of the page selected by "back" from the given page */
    public abstract void setPrevPageName(String page, String prev);

    public abstract void setDefaultFocus();
    public abstract boolean next();
    public abstract boolean back();
    public abstract void cancel();
    /**
     * start shows the wizard. finish and cancel end it, and isFinished tells which of the two
     * happened.
     */
    public abstract void start();
    public abstract void finish();
    public abstract boolean isFinished();

    public abstract void defaultAction();
    public abstract void updateState();
    
    public abstract String getSummaryInformation();
    
    /** This method allows updating the label of the finish button */
    public abstract void setFinishButtonName(String name, char mnemonic);
}
