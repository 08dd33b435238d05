/*
 * Lays out the wizard's page area and adds help, cancel, back, next and finish buttons to a button
 * panel supplied by the owning window. Pages are registered by name in a WizardLayout card area. A
 * PagesSequencer decides which page is current, next or previous. After each move the new page is
 * shown, becomes the only page this panel listens to, and the buttons are re-enabled from both the
 * sequencer and the page. Cancel, finish, help and heading changes are not handled here. They go
 * out as ActionEvents, with the command as the event ID, to registered listeners such as
 * WizardDialog. setPagesSequencer and addPages must be called before start, and start before
 * navigation or finish.
 */
package com.telteno.common.awt.wizard;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.WizardLayout;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class WizardDialogPanel extends FPanel implements ChangeListener, Wizard {

    //-- Command Constants --------------------------------------------------------------------------------------------

    final static int CANCEL_COMMAND = 0;
    /**
     * Command values run consecutively from 0: cancel 0, finish 1, heading 2, help 3. They are
     * carried in the ActionEvent ID, not in its command string.
     */
    final static int FINISH_COMMAND = CANCEL_COMMAND + 1;
    final static int CHANGE_HEADING_COMMAND = FINISH_COMMAND + 1;
    final static int HELP_COMMAND = CHANGE_HEADING_COMMAND + 1;

    //-- Wizard UI Components and Helpers -----------------------------------------------------------------------------

    private final Map<String, WizardPage> wizardPages = new HashMap<>();

    /**
     * Copy-on-write lets a listener add or remove listeners while actionPerformed is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<>();

    private final WizardLayout pageLayout = new WizardLayout();

    /**
     * Holds every page added by addPages; start counts its components to make sure pages exist.
     */
    private final FPanel pagePanel = new FPanel(pageLayout);

    private final String wizardName;

    /**
     * Package-private so WizardDialog can set it directly in cancel, finish and setFinished.
     */
    boolean finished;
    private final Window window;
    private PagesSequencer pagesSequencer;
    private WizardPage currentPage;

    private final FButton backButton = new FButton(CommonStrings.BACK);
    private final FButton nextButton = new FButton(CommonStrings.NEXT);
    private final FButton finishButton = new FButton(CommonStrings.FINISH);
    private final FButton cancelButton = new FButton(CommonStrings.CANCEL);
    /**
     * Created only when showHelp is true; every later use checks showHelp first.
     */
    private FButton helpButton = null;
    private boolean showHelp = false;
    private FOptionPane optionPane = null;

    //-- Constructors -------------------------------------------------------------------------------------------------
    WizardDialogPanel(String title, Window window, FPanel buttonPanel, String finishLabel, char finishMnemonic,
                      boolean showHelp) {
        super(new FGridBagLayout());

        this.showHelp = showHelp;
        this.window = window;
        // A null title becomes an empty name, which is used as the option pane title and as the
        // command string of the finish event.
        this.wizardName = title != null ? title : "";

        if (showHelp) {
            helpButton = new FButton(CommonStrings.HELP);
            helpButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("helpButtonMnemonic"));
        }

        // The page area spans four columns and takes all spare space in both directions.
        add(pagePanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 0, 0, 0, 0));

        // The first cell gets horizontal weight 1.0 while the buttons get 0.0. Whichever fills it,
        // the help button or a strut, absorbs the spare width and keeps the buttons together.
        if (showHelp) {
            buttonPanel.add(helpButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        } else {
            buttonPanel.add(UiUtils.createStrut(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        }

        // The buttons go in columns 1 to 4 in the order cancel, back, next, finish, each with a
        // gap of 8 before it.
        buttonPanel.add(cancelButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        buttonPanel.add(backButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        buttonPanel.add(nextButton, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        buttonPanel.add(finishButton, FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        addButtonActionListeners(showHelp);
        setButtonMnemonics(finishLabel, finishMnemonic);
    }

    /**
     * A click calls the same public method that code can call directly, so both take one path.
     */
    private void addButtonActionListeners(boolean showHelp) {
        backButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                back();
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                next();
            }
        });
        finishButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                finish();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        if (showHelp) {
            helpButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    help();
                }
            });
        }
    }

    private void setButtonMnemonics(String finishLabel, char finishMnemonic) {

        nextButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("nextButtonMnemonic"));

        // A null finishLabel restores the default text and resource mnemonic. Otherwise the
        // caller's label and mnemonic are used exactly as given.
        if (finishLabel == null) {
            finishButton.setText(CommonStrings.FINISH);
            finishButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("finishButtonMnemonic"));
        } else {
            finishButton.setText(finishLabel);
            finishButton.setMnemonic(finishMnemonic);
        }

        backButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("backButtonMnemonic"));
    }

    //-- Wizard Code --------------------------------------------------------------------------------------------------


    public String getWizardName() {
        return wizardName;
    }

    public Window getWindow() {
        return window;
    }

    public FOptionPane getOptionPane() {
        // Created once, on first use, and owned by the wizard's window.
        if (optionPane == null) {
            optionPane = new FOptionPane(getWindow(), getWizardName());
        }

        return optionPane;
    }

    /**
     * Adds the specified <code>ActionListener</code> to the wizard dialog.
     *
     * @param l The listener to be added
     */
    void addActionListener(final ActionListener l) {
        actionListeners.add(l);
    }

    /**
     * Removes the specified <code>ActionListener</code> from the wizard dialog.
     *
     * @param l the <code>ActionListener to be removed
     */
    void removeActionListener(final ActionListener l) {
        actionListeners.remove(l);
    }

    /**
     * Informs all of the <code>ActionListener</code>s for this wizard dialog
     * that an <code>ActionEvent</code> has occurred
     *
     * @param e the <code>ActionEvent</code> to be sent to the action listeners
     */
    void actionPerformed(ActionEvent e) {
        // Listeners are called synchronously on the calling thread, in the order they were added.
        for (final ActionListener listener : actionListeners) {
            listener.actionPerformed(e);
        }
    }

    /**
     * Adds WizardPage to Wizard which develops the global state of the Wizard.
     *
     * @param pages WizardPages to add.
     */
    public void addPages(Map<String, WizardPage> pages) {
        // Each page is added to the card area under its map key, linked back to this panel as its
        // Wizard, and recorded for clear. Reusing a name replaces the earlier entry in the map.
        for (final Map.Entry<String, WizardPage> entry : pages.entrySet()) {
            final String pageName = entry.getKey();
            final WizardPage wizardPage = entry.getValue();
            pagePanel.add(wizardPage, pageName);
            wizardPage.setWizard(this);
            wizardPages.put(pageName, wizardPage);
        }
    }

    public void setPagesSequencer(final PagesSequencer sequencer) {
        pagesSequencer = sequencer;
    }

    /**
     * Retrieves the currently displaying page of the Wizard.
     *
     * @return WizardPage being currently displayed.
     */
    public WizardPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns true if the current page is the last page of the wizard.
     *
     * @return true if the current page is the last page of the wizard.
     */
    public boolean isLastPage() {
        // Relies entirely on the sequencer, so one must be set first.
        return pagesSequencer.isLastPageReached();
    }

    /**
     * Display the Wizard.
     */

    public void start() {

        // Checks the card area's components, not the page map, and fails fast before the sequencer
        // is used.
        if (pagePanel.getComponentCount() < 1) {
            throw new IllegalStateException("Cannot display wizard without pages.");
        }

        // The sequencer's current page becomes the first page shown; start does not advance it.
        currentPage = pagesSequencer.getCurrentPage();

        pageLayout.show(currentPage);
        currentPage.addChangeListener(this);

        updateState(currentPage);
        // Reset after the buttons are updated, so a restarted wizard does not report an earlier
        // finish.
        finished = false;
    }

    /**
     * If the page does not take focus itself, focus goes to finish on the last page when finish is
     * enabled, else to next when enabled, else focus is cleared. The default button follows the
     * same order whether or not the page took focus. For example, on the last page with finish and
     * next both disabled, there is no default button.
     */
    public void setDefaultFocus() {
        if (currentPage != null) {
            if (!currentPage.requestDefaultFocus()) {
                if (pagesSequencer.isLastPageReached() && finishButton.isEnabled()) {
                    finishButton.requestFocus();
                    setDefaultButton(finishButton);
                } else if (nextButton.isEnabled()) {
                    nextButton.requestFocus();
                    setDefaultButton(nextButton);
                } else {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                    setDefaultButton(null);
                }
            } else if (pagesSequencer.isLastPageReached() && finishButton.isEnabled()) {
                setDefaultButton(finishButton);
            } else if (nextButton.isEnabled()) {
                setDefaultButton(nextButton);
            } else {
                setDefaultButton(null);
            }
        }
    }

    /**
     * Proceeds to the next Page in the Wizard as specified by the model.
     */
    public boolean next() {
        // The page is asked first. If it returns false, the wizard stays on the same page and this
        // method returns false.
        if (currentPage.next()) {
            nextImpl();
            return true;
        }

        return false;
    }

    /**
     * Package-private and skips the page's veto; it assumes the sequencer has a next page.
     */
    void nextImpl() {
        // Stops listening to the old page first, so its later changes cannot update the buttons
        // for the new page.
        currentPage.removeChangeListener(this);

        WizardPage nextPage = pagesSequencer.nextPage();

        pageLayout.show(nextPage);

        currentPage = nextPage;
        currentPage.addChangeListener(this);

        updateState(currentPage);
        setDefaultFocus();
    }

    /**
     * Proceeds to the previous Page in the Wizard as specified by the model.
     */
    public boolean back() {
        // As with next, the page's previous() can keep the wizard where it is.
        if (currentPage.previous()) {
            backImpl();
            return true;
        }

        return false;
    }

    void backImpl() {
        currentPage.removeChangeListener(this);

        WizardPage prevPage = pagesSequencer.prevPage();
        pageLayout.show(prevPage);

        currentPage = prevPage;
        currentPage.addChangeListener(this);

        updateState(currentPage);

        setDefaultFocus();

    }

    public void defaultAction() {
        // Tries finish on the last page, then next, and finally back on the last page. For
        // example, on the last page with finish disabled and back enabled, Enter goes back. On a
        // middle page with next disabled, nothing happens.
        if (pagesSequencer.isLastPageReached() && currentPage.isFinishEnabled()) {
            finish();
        } else if (pagesSequencer.hasNextPage() && currentPage.isNextEnabled()) {
            next();
        } else if (pagesSequencer.isLastPageReached() && currentPage.isBackEnabled()) {
            back();
        }
    }

    /**
     * Updates the status of the navigation buttons accordingly, applies default action.
     */
    private void updateState(Component pageComp) {
        WizardPage page = (WizardPage) pageComp;

        // The heading event goes out before the buttons change, so listeners update the title
        // first.
        actionPerformed(new ActionEvent(this, CHANGE_HEADING_COMMAND, page.getSubTitle()));

        // Each button needs agreement from both the sequencer and the page. For example, if the
        // sequencer has a next page but the page says next is not enabled, next stays disabled.
        nextButton.setEnabled(pagesSequencer.hasNextPage() && page.isNextEnabled());
        backButton.setEnabled(pagesSequencer.hasPrevPage() && page.isBackEnabled());

        finishButton.setEnabled(pagesSequencer.isLastPageReached() && page.isFinishEnabled());

        cancelButton.setEnabled(page.isCancelEnabled());

        if (showHelp) {
            // Reads currentPage rather than the argument; every caller passes currentPage anyway.
            helpButton.setEnabled(currentPage.isHelp());
        }
        // nextButton is the default button by default, if its state is changed, the default button should be reset
        if (nextButton.isEnabled()) {
            // When next is disabled, the previous default button is left unchanged.
            setDefaultButton(nextButton);
        }
    }

    public void stateChanged(ChangeEvent event) {
        // The event's contents are never read, so updateState can pass null; before start there is
        // no page to update.
        if (currentPage != null) {
            updateState(currentPage);
        }
    }

    /**
     * Enables and disables the navigation buttons in the wizard accordingly.
     */
    public void updateState() {
        stateChanged(null);
    }

    public void cancel() {
        // Only announces the request; closing the window is left to the listeners.
        actionPerformed(new ActionEvent(this, CANCEL_COMMAND, "Cancel command"));
    }

    public void help() {
        actionPerformed(new ActionEvent(this, HELP_COMMAND, "Help command"));
    }

    boolean canClose() {
        // Whether the wizard may close depends only on the cancel button's current enabled state.
        return cancelButton.isEnabled();
    }

    /**
     * Indicates that the wizard has been unequivocally finished.
     */
    public void finish() {
        // If the page refuses, finished stays false and no event is sent. Otherwise the finish
        // event carries the wizard name as its command.
        if (currentPage.finish()) {
            finished = true;
            actionPerformed(new ActionEvent(this, FINISH_COMMAND, wizardName));
        } else {
            finished = false;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    private void setDefaultButton(JButton defaultButton) {
        try {
            // A window that is not an FDialog falls back to the root pane containing this panel.
            FDialog dialog = (FDialog) window;
            dialog.setDefaultButton(defaultButton);
        } catch (ClassCastException ex) {
            getRootPane().setDefaultButton(defaultButton);
        }
    }

    public void clear() {
        // Clears every registered page, including those never shown.
        for (WizardPage page : wizardPages.values()) {
            page.clear();
        }
    }
}
