package com.telteno.common.awt;

import com.telteno.common.util.ErrorLog;

import java.awt.LayoutManager;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base class for wizard pages. Subclasses override the enable flags, the veto methods next() and
 * back(), and the hooks to shape navigation.
 */
public class WizardPage extends FPanel {
    /**
     * Package-private so the wizard can link pages directly when they are added.
     */
    WizardPage next = null;
    WizardPage back = null;
    private String pageName;
    private String subTitle;
    private Wizard wizard = null;
    WizardDialogPanel wizardDialogPanel = null;

    /**
     * Create a wizard page.
     *
     * @param layout   page layout
     * @param name     name of the panel
     * @param subTitle subtitle of the page
     */
    public WizardPage(LayoutManager layout, String name, String subTitle) {
        super(layout, name);
        this.subTitle = subTitle;
    }

    public void show() {
        super.show();
    }

    /**
     * Is page cancel enabled.
     *
     * @return is cancel enabled for this page.
     */
    public boolean isCancelEnabled() {

        return true;
    }

    /**
     * Is finish button enabled in this page.
     *
     * @return is finish enabled in this page.
     */
    public boolean isFinishEnabled() {
        // Requires the page to belong to a wizard that has a current page. It checks the wizard's
        // current page, so by default Finish is enabled only on the last page of the chain.
        Wizard wizard = getWizard();
        return wizard.getCurrentPage().next == null;
    }

    /**
     * Is back enabled in this page.
     *
     * @return is back possible in this page
     */
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Is next enabled for this page.
     *
     * @return is next possible for this page.
     */
    public boolean isNextEnabled() {
        return true;
    }

    /**
     * Can this page make next without warning.
     *
     * @return can this page make next without warning.
     */
    public boolean canNextWithoutWarning() {
        // Returning false makes a multi-page jump stop at this page and run its normal next()
        // handling.
        return true;
    }

    /**
     * Can this page make back without warning.
     *
     * @return can this page make back without warning.
     */
    public boolean canBackWithoutWarning() {
        // Returning false makes a multi-page jump back stop at this page and run its normal back()
        // handling.
        return true;
    }

    /**
     * Called by the wizard immediately before page becomes
     * the current page.
     */
    public void willBecomeCurrentPage() {

    }

    /**
     * Called by wizard immediately after page becomes the
     * current page.
     */
    public void becameCurrentPage() {
    }

    /**
     * Can we proceed to previous page.
     *
     * @return is everything ok with contents.
     */
    public boolean back() {

        // Return false to keep the wizard on this page. It is called before the wizard leaves the
        // page.
        return true;
    }

    /**
     * Can we proceed to next page.
     *
     * @return is everything ok with contents.
     */
    public boolean next() {
        // Return false to keep the wizard on this page, for example when its input is incomplete.
        // It is called before the wizard leaves the page.
        return true;
    }

    /**
     * Set my name that is used to find the page from the panel
     *
     * @param pageName the name
     */
    void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Get my page name that is used to find the page from the panel
     *
     * @return the name
     */
    String getPageName() {
        return pageName;
    }

    /**
     * Set the name of the page this page points to
     *
     * @param nextPage name of the page the current page points to
     */
    public final void setNextPageName(String nextPage) {
        // The name is resolved at call time, so the target page must already be added. An unknown
        // name leaves next null, which makes this page the last one. The target's back link is not
        // changed.
        next = getWizard().getWizardPage(nextPage);
    }

    /**
     * Get the name of the page this page points to
     *
     * @return name of the page the current page points to
     */
    public final String getNextPageName() {
        return (next != null) ? next.getPageName() : null;
    }

    /**
     * Get the next page in the wizards direct linked list.
     *
     * @return next page in the linked list.
     */
    public WizardPage getNext() {
        return next;
    }

    /**
     * Get the previous page in the wizards direct linked list.
     *
     * @return previous page in the linked list.
     */
    public WizardPage getBack() {
        return back;
    }

    /**
     * Set the name of the previous page
     *
     * @param prevPage name of the previous page
     */
    public void setPrevPageName(String prevPage) {
        // An unknown name leaves back null, which disables the Back button on this page.
        back = getWizard().getWizardPage(prevPage);
    }

    /**
     * Get the name of the previous page
     *
     * @return name of the previous page
     */
    public String getPrevPageName() {
        return (back != null) ? back.getPageName() : null;
    }

    /**
     * Get subtitle for the page.
     *
     * @return subtitle of the page.
     */
    public String getSubTitle() {
        // Never returns null, so the heading event always carries a string.
        return subTitle != null ? subTitle : "";
    }

    /**
     * Get summary overview of pages contents.
     *
     * @return summary info
     */
    public String getOverview() {
        // A null overview leaves this page out of the wizard summary.
        return null;
    }

    /**
     * Set subtitle for the page
     *
     * @param subTitle subtitle of the page.
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Add a ChangeListener to the listener list.
     * The listener will be notified when the state,
     * returned by isCancelEnabled,isFinishEnabled, isNextEnabled or isBackEnabled changes.
     *
     * @param changeListener The ChangeListener to be added
     * @see ChangeListener
     */
    public final void addChangeListener(ChangeListener changeListener) {
        listenerList.add(ChangeListener.class, changeListener);
    }

    /**
     * Remove a ChangeListener from the listener list.
     * This removes a ChangeListener that was registered
     * for all ChangeEvents sent by this panel.
     *
     * @param changeListener The ChangeListener to be removed
     * @see ChangeListener
     */
    public final void removeChangeListener(ChangeListener changeListener) {
        listenerList.remove(ChangeListener.class, changeListener);
    }

    /**
     * Call this after any change that affects the enable flags, so the wizard refreshes its
     * buttons. A failing listener is logged and the others are still notified. ThreadDeath is
     * rethrown so a thread stop is not swallowed.
     */
    public final void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent changeEvent = new ChangeEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                try {
                    ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
                } catch (ThreadDeath de) {
                    throw de;
                } catch (Throwable th) {
                    ErrorLog.log(th);
                }
            }
        }
    }

    /**
     * Get the wizard in which this page is part of.
     *
     * @return the wizard of this page.
     */
    public final Wizard getWizard() {
        return wizard;
    }

    /**
     * Set wizard for this page.
     *
     * @param wizard the wizard to be associated with this page.
     */
    final void setWizard(Wizard wizard) {
        // Set when the page is added to a wizard and cleared when it is removed.
        this.wizard = wizard;
    }

    /**
     * Show help for this page.
     */
    public void help() {

    }

    /**
     * Does this page have help.
     *
     * @return This result is used to decide whether help button should be enabled or not.
     */
    public boolean isHelp() {
        // Used only when the wizard shows a Help button, to enable or disable that button.
        return false;
    }

    public String toString() {
        return "Title: " + getSubTitle() + "; " + super.toString();
    }


}
