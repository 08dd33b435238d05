package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hosts the pages of a wizard and its Cancel, Back, Next, Finish and optional Help buttons. It
 * reports user actions to its own ActionListeners as events whose ID is one of the command
 * constants below. Pages are chained in the order they are added, and pathList records the pages
 * left by moving forward, which feeds the summary.
 */
final class WizardDialogPanel extends FPanel implements ChangeListener, Wizard {

    /**
     * Cancel button was clicked.
     */
    static final int CANCEL_COMMAND = 0;

    /**
     * The finish button was clicked.
     */
    static final int FINISH_COMMAND = 1;

    /**
     * Title or other headings changed.
     */
    static final int CHANGE_HEADING_COMMAND = 2;

    /**
     * Help button was clicked.
     */
    static final int HELP_COMMAND = 3;

    /**
     * Simple map containing pages added to wizard.
     */
    private final Map<String, WizardPage> wizardHashMap = new HashMap<String, WizardPage>();

    /**
     * List of visited pages.
     */
    private final List<WizardPage> pathList = new ArrayList<WizardPage>();

    /**
     * Last page in wizards direct linked list.
     */
    private WizardPage tailPage = null;

    /**
     * First page in wizards direct linked list.
     */
    private WizardPage firstPage = null;

    /**
     * Layout used in wizard page panel.
     */
    private final WizardLayout pageLayout = new WizardLayout();

    /**
     * Panel containing wizards pages.
     */
    private final FPanel pagePanel = new FPanel(pageLayout);

    /**
     * Title of the whole wizard.
     */
    private String baseTitle;

    /**
     * Is wizard finished.
     */
    boolean finished;

    /**
     * Owner of this panel.
     */
    private Window window;

    /**
     * Current page shown in wizard.
     */
    private WizardPage currentPage;

    private final FButton backButton = new FButton(ResourceUtils.getResourceString("back"), "back");
    private final FButton nextButton = new FButton(ResourceUtils.getResourceString("next"), "next");
    private final FButton finishButton = new FButton(ResourceUtils.getResourceString("finish"), "finish");
    private final FButton cancelButton = new FButton(ResourceUtils.getResourceString("cancel"), "cancel");
    private FButton helpButton = null;

    /**
     * Show help button.
     */
    private boolean showHelp = false;

    /**
     * Create a new panel with wizard pages and control buttons.
     *
     * @param baseTitle    Title of the wizard.
     * @param window       Owner of the panel.
     * @param buttonPanel  panel for buttons
     * @param finishText   Text for finish button or null for default finish text.
     * @param finishMnemo  Mnemonic character for finish button.
     * @param showHelp     Should the help button be shown.
     */
    WizardDialogPanel(String baseTitle, Window window, FPanel buttonPanel, String finishText, char finishMnemo, boolean showHelp) {
        super(new FGridBagLayout());
        this.showHelp = showHelp;

        this.window = window;
        // A null title becomes empty, so the FINISH_COMMAND event never carries a null command
        // string.
        if (baseTitle != null) {
            this.baseTitle = baseTitle;
        } else {
            this.baseTitle = "";
        }
        // helpButton exists only when showHelp is true, so every later use of it is guarded by the
        // same flag.
        if (showHelp) {
            helpButton = new FButton(ResourceUtils.getResourceString("help"));
            helpButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("helpButtonMnemonic"));
        }

        this.add(pagePanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        // Column 0 takes all horizontal weight (1.0), which pushes the other buttons to the right.
        // The strut keeps that column in place when there is no Help button.
        if (showHelp) {
            buttonPanel.add(helpButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        } else {
            buttonPanel.add(UiUtils.createStrut(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        }
        buttonPanel.add(cancelButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        buttonPanel.add(backButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        buttonPanel.add(nextButton, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));
        buttonPanel.add(finishButton, FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 8, 0, 0));

        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                back();
            }
        });

        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });

        finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finish();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                cancel();
            }
        });

        if (showHelp) {
            helpButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent actionEvent) {
                    help();
                }
            });
        }

        nextButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("nextButtonMnemonic"));

        // The finishMnemo argument is used only together with a custom finishText. The short
        // constructor passes null and '\0', so the resource defaults apply.
        if (finishText == null) {
            finishButton.setText(ResourceUtils.getResourceString("finish"));
            finishButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("finishButtonMnemonic"));
        } else {
            finishButton.setText(finishText);
            finishButton.setMnemonic(finishMnemo);
        }


        backButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("backButtonMnemonic"));

    }

    /**
     * Wizard dialog panel
     *
     * @param title       title of the panel
     * @param window      Parent owner for this panel
     * @param buttonPanel panel for holding dialog buttons
     * @param showHelp    Should this panel show the help button.
     */
    WizardDialogPanel(String title, Window window, FPanel buttonPanel, boolean showHelp) {
        this(title, window, buttonPanel, null, '\0', showHelp);
    }

    void addActionListener(ActionListener actionListener) {
        listenerList.add(ActionListener.class, actionListener);
    }

    void removeActionListener(ActionListener actionListener) {
        listenerList.remove(ActionListener.class, actionListener);
    }

    void actionPerformed(ActionEvent actionEvent) {
        Object[] listeners = listenerList.getListenerList();
        // The array alternates class and listener, hence the step of 2. Walking from the end
        // notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] != ActionListener.class) continue;
            ((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
        }
    }

    public WizardPage getWizardPage(String pageName) {
        return wizardHashMap.get(pageName);
    }

    /**
     * Add page to wizard with assigned name.
     *
     * @param page     Panel shown as page in dialog
     * @param pageName Name of the page
     */
    public void addPage(WizardPage page, String pageName) {
        // The name is also the map key. Reusing a name replaces the map entry, but the earlier
        // page stays in the panel and in the chain.
        pagePanel.add(page, pageName);
        page.setWizard(this);
        page.wizardDialogPanel = this;
        wizardHashMap.put(pageName, page);
        page.setPageName(pageName);

        // By default pages chain in add order: each new page gets the old tail as back and becomes
        // the tail's next. setNextPageName and setPrevPageName can relink them afterwards.
        if (firstPage == null) {
            firstPage = page;
        }

        if (tailPage == null) {
            tailPage = page;
        } else {
            page.back = tailPage;
            tailPage.next = page;
            tailPage = page;
        }
    }

    /**
     * Remove page from wizard.
     *
     * @param page Panel shown as page in dialog
     */
    public void removePage(WizardPage page) {
        // Only detaches the page from the panel and from the wizard. Its links, its map entry and
        // the first or tail references are left as they are.
        pagePanel.remove(page);
        page.setWizard(null);
        page.wizardDialogPanel = null;
    }

    /**
     * Set page's next page name.
     *
     * @param currentPageName Name of the page
     * @param nextPageName    Name of next page
     */
    public void setNextPageName(String currentPageName, String nextPageName) {
        // An unknown page name is ignored silently.
        WizardPage page = getWizardPage(currentPageName);
        if (page != null) {
            page.setNextPageName(nextPageName);
        }
    }

    /**
     * Set page's previous page name.
     *
     * @param currentPageName Name of the page, for which to set the pervious page
     * @param prevPageName    Name of previous page
     */
    public void setPrevPageName(String currentPageName, String prevPageName) {
        WizardPage page = getWizardPage(currentPageName);
        if (page != null) {
            page.setPrevPageName(prevPageName);
        }
    }

    /**
     * Get currently displayed page.
     *
     * @return Page that is currently visible in wizard.
     */
    public WizardPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Get first page of the wizard.
     *
     * @return First page added to the wizard.
     */
    public WizardPage getFirstPage() {
        return firstPage;
    }

    /**
     * Is this last page.
     *
     * @return if current page is last page in this wizard
     */
    public boolean isLastPage() {
        // currentPage is null until start() runs, so this must not be called before then.
        return currentPage.next == null;
    }

    /**
     * Show the wizard to the user.
     */
    public void start() {
        if (pagePanel.getComponentCount() < 1) {
            throw new IllegalStateException("Cannot display wizard without pages.");
        }

        pageLayout.show(firstPage);
        setCurrentPage(firstPage);

        // Only the current page carries this listener. Every transition removes it from the old
        // page and adds it to the new one, so state changes from other pages are not heard.
        currentPage.addChangeListener(this);
        updateState(currentPage);
        // Restarting resets the finished flag and empties the visited path, so the summary starts
        // fresh.
        finished = false;
        pathList.clear();
    }

    /**
     * Sets default focus to current page or finish/next button. If none of them can have focus, the global
     * focus owner is cleared.
     */
    public void setDefaultFocus() {
        if (currentPage != null) {
            // If the page took focus itself, only the default button changes. Otherwise focus goes
            // to Finish on the last page, then to Next. If neither is enabled, focus is cleared.
            if (currentPage.requestDefaultFocus()) {
                if (currentPage.next == null && finishButton.isEnabled()) {
                    setDefaultButton(finishButton);
                } else if (nextButton.isEnabled()) {
                    setDefaultButton(nextButton);
                } else {
                    setDefaultButton(null);
                }
            } else {
                if (currentPage.next == null && finishButton.isEnabled()) {
                    finishButton.requestFocus();
                    setDefaultButton(finishButton);
                } else if (nextButton.isEnabled()) {
                    nextButton.requestFocus();
                    setDefaultButton(nextButton);
                } else {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                    setDefaultButton(null);
                }
            }
        }
    }

    /**
     * Show the next page in the wizard.
     *
     * @return is next succesful.
     */
    public boolean next() {
        // The page's next() acts as a veto. When it returns false the current page stays.
        if (currentPage.next()) {
            nextImpl();
            return true;
        } else {
            return false;
        }
    }

    WizardPage nextImpl() {
        currentPage.removeChangeListener(this);
        // The page is recorded once, even when revisited, so the summary lists each page once in
        // first-visit order. The page where Finish is pressed is recorded only if it was left
        // forward earlier.
        if (!pathList.contains(currentPage)) pathList.add(currentPage);
        WizardPage next = currentPage.next;
        // Requires currentPage.next to be non-null, because setCurrentPage dereferences it.
        setCurrentPage(next);

        currentPage.addChangeListener(this);
        updateState(currentPage);
        setDefaultFocus();

        return currentPage;
    }

    /**
     * Advances link by link until the target is current. It stops at a page that needs a warning,
     * at a page whose next() refuses, or at the end of the chain, and shows the page it stops at.
     */
    void nextPath(WizardPage next) {
        WizardPage page = currentPage, startPage = currentPage;

        boolean warning = false;
        while (page != next) {
            WizardPage p = page.next;

            if (p == null) break;

            if (!page.canNextWithoutWarning()) {
                warning = true;
                break;
            }

            if (page.next()) {
                if (!pathList.contains(currentPage)) pathList.add(page);
                page.removeChangeListener(this);
                // Intermediate pages are neither shown nor given willBecomeCurrentPage and
                // becameCurrentPage. Only the page where the walk stops is shown.
                currentPage = p;
                currentPage.addChangeListener(this);
                page = p;
            } else {
                break;
            }
        }

        if (startPage != currentPage) {
            // At a page that needs a warning, the walk hands over to the normal next(), so that
            // page's own next() logic decides.
            if (warning) {
                pageLayout.show(currentPage);
                next();
                updateState();
                setDefaultFocus();
            } else {
                pageLayout.show(currentPage);
                updateState();
                setDefaultFocus();
            }
        } else if (warning) {
            pageLayout.show(currentPage);
            next();
            updateState();
            setDefaultFocus();
        }
    }

    /**
     * Mirrors nextPath toward an earlier page. Each page stepped back over is dropped from the
     * visited path.
     */
    void backPath(WizardPage back) {

        WizardPage page = currentPage, startPage = currentPage;

        boolean warning = false;
        while (page != back) {
            WizardPage p = page.back;

            if (p == null) break;

            if (!page.canBackWithoutWarning()) {
                warning = true;
                break;
            }

            if (page.back()) {
                pathList.remove(page);
                page.removeChangeListener(this);
                currentPage = p;
                currentPage.addChangeListener(this);
                page = p;
            } else {
                break;
            }
        }

        if (startPage != currentPage) {
            if (warning) {
                pageLayout.show(currentPage);
                back();
                updateState();
                setDefaultFocus();
            } else {
                pageLayout.show(currentPage);
                updateState();
                setDefaultFocus();
            }

        } else if (warning) {
            pageLayout.show(currentPage);
            back();
            updateState();
            setDefaultFocus();
        }

    }

    /**
     * willBecomeCurrentPage runs while the old page is still current. becameCurrentPage runs after
     * the new page is shown.
     */
    private void setCurrentPage(WizardPage page) {
        page.willBecomeCurrentPage();
        currentPage = page;
        pageLayout.show(page);
        page.becameCurrentPage();
    }


    /**
     * Show the previous page in the wizard.
     *
     * @return was back succesful
     */
    public boolean back() {
        if (currentPage.back()) {
            backImpl();
            return true;
        } else {
            return false;
        }
    }

    void backImpl() {
        currentPage.removeChangeListener(this);
        WizardPage back = currentPage.back;
        // A page the user backs out of is removed from the path, so it does not appear in the
        // summary.
        pathList.remove(currentPage);
        setCurrentPage(back);

        currentPage.addChangeListener(this);
        updateState(currentPage);
        setDefaultFocus();
    }

    /**
     * Default action wanted to perform.
     */
    public void defaultAction() {
        // Finish has priority over Next, and Next over Back. The page's own flags decide, not the
        // button states.
        if (currentPage.isFinishEnabled()) {
            finish();
        } else if (currentPage.isNextEnabled()) {
            next();
        } else if (currentPage.isBackEnabled()) {
            back();
        }
    }

    /**
     * Update state based on contents of the component. Component is expected to be JPanel extended
     * page.
     */
    private void updateState(Component component) {
        // Throws ClassCastException for anything that is not a WizardPage.
        WizardPage page = (WizardPage) component;
        // Listeners tell a heading change apart by the ID CHANGE_HEADING_COMMAND. The command
        // string is the page subtitle.
        actionPerformed(new ActionEvent(this, CHANGE_HEADING_COMMAND, page.getSubTitle()));
        cancelButton.setEnabled(page.isCancelEnabled());
        finishButton.setEnabled(page.isFinishEnabled());
        // Back and Next also need a link in that direction. Finish and Cancel depend on the page
        // alone.
        backButton.setEnabled(currentPage.back != null && page.isBackEnabled());
        nextButton.setEnabled(currentPage.next != null && page.isNextEnabled());

        if (showHelp) {
            helpButton.setEnabled(currentPage.isHelp());
        }

        // The default button is switched to Next only when Next is enabled. Otherwise it is left
        // as it was.
        if (nextButton.isEnabled()) {
            setDefaultButton(nextButton);
        }

    }

    /**
     * Listen to current page's state changes.
     *
     * @param changeEvent change event
     */
    public void stateChanged(ChangeEvent changeEvent) {
        // Before start() there is no current page, so updateState() is a no-op then.
        if (currentPage != null) {
            updateState(currentPage);
        }
    }

    /**
     * Update the state of the wizard.
     */
    public void updateState() {
        stateChanged(null);
    }

    /**
     * Cancel the wizard.
     */
    public void cancel() {
        actionPerformed(new ActionEvent(this, CANCEL_COMMAND, "Cancel command"));
    }

    public void help() {
        actionPerformed(new ActionEvent(this, HELP_COMMAND, "Help command"));
    }

    /**
     * Can close.
     *
     * @return cancel enabled.
     */
    boolean canClose() {
        return cancelButton.isEnabled();
    }

    /**
     * Finish the wizard.
     */
    public void finish() {
        // The flag is set before notifying, so listeners already see isFinished() as true.
        finished = true;
        actionPerformed(new ActionEvent(this, FINISH_COMMAND, baseTitle));
    }

    /**
     * Is wizards finished.
     *
     * @return was the wizards finish pressed.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Get owner of this panel.
     *
     * @return owner of this panel.
     */
    public Window getWindow() {
        return window;
    }


    /**
     * Sets the default button for our parent window.
     *
     * @param btn FButton to use as default one.
     */
    private void setDefaultButton(JButton btn) {
        // The default button goes to the owning FDialog or FFrame, or else to this panel's root
        // pane. A null window passes the first cast and then fails on the call, so window must not
        // be null.
        try {
            FDialog dialog = (FDialog) window;
            dialog.setDefaultButton(btn);
        } catch (ClassCastException e) {
            try {
                FFrame frame = (FFrame) window;
                frame.setDefaultButton(btn);
            } catch (ClassCastException ex) {
                getRootPane().setDefaultButton(btn);
            }
        }
    }


    /**
     * Get information of wizards overall execution.
     *
     * @return info about wizards execution.
     */
    public String getSummaryInformation() {
        // Joins the non-null overviews of visited pages with newlines, with no trailing newline.
        // For example, overviews "A", null and "B" give "A\nB".
        StringBuilder sb = new StringBuilder();
        for (WizardPage wizardPage : pathList) {
            String overview = wizardPage.getOverview();
            if (overview != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(overview);
            }
        }
        return sb.toString();
    }

    /**
     * Change the Finish button name and mnemonic.
     *
     * @param name     the button name
     * @param mnemonic mnemonic to speed up navigation
     */
    public void setFinishButtonName(String name, char mnemonic) {
        finishButton.setText(name);
        finishButton.setMnemonic(mnemonic);
    }

    public boolean isFinishButtonEnabled() {
        return finishButton.isEnabled();
    }

    public boolean isCancelButtonEnabled() {
        return cancelButton.isEnabled();
    }
}
