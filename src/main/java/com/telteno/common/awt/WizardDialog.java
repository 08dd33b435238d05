package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog hosting a WizardDialogPanel. Nearly all Wizard methods delegate to the panel, and closing
 * the window asks the user for confirmation first.
 */
public class WizardDialog extends PlainDialog implements Wizard, ActionListener, Closable {
    
    protected WizardDialogPanel wizardDialogPanel = null;

    // Confirmation dialog
    protected FOptionPane optionPane = null;
    protected String cancelMessage = null;
    protected String cancelMessageTitle = null;
    
    /**
     *  Create new WizardDialog.
     *  
     *  @param parent parent component
     *  @param title title of the dialog
     */
    public WizardDialog(Component parent, String title) {
        this(parent, title, null, '\0', false);
    }

    /**
     *  Create new WizardDialog.
     *  
     *  @param parent parent component
     *  @param title title of the dialog
     *  @param showHelp whether help is shown
     */
    public WizardDialog(Component parent, String title, boolean showHelp) {
        this(parent, title, null, '\0', showHelp);
    }

    /**
     *  Create new WizardDialog.
     *  
     *  @param parent parent component
     *  @param title title of the dialog
     *  @param finishLabel label of the finish button
     *  @param finishMnemonic mnemonic of the finish button
     */
    public WizardDialog(Component parent, String title, String finishLabel, char finishMnemonic) {
        this(parent, title, finishLabel, finishMnemonic, false);
    }
    

    /**
     *  Create new WizardDialog.
     *  
     *  @param parent parent component
     *  @param title title of the dialog
     *  @param finishLabel label of the finish button
     *  @param finishMnemonic mnemonic of the finish button
     *  @param showHelp whether help is shown
     */
    private WizardDialog(Component parent, String title, String finishLabel, char finishMnemonic, boolean showHelp) {
        // init runs after super so that getTitle is already set when setupCancelMessage builds the
        // confirmation text.
        super("wizard", parent, title, false);
        init(title, finishLabel, finishMnemonic, showHelp);
    }
    
    private void init(final String title, final String finishLabel, final char finishMnemonic, final boolean showHelp) {
        wizardDialogPanel = new WizardDialogPanel(title, this, getDialogButtonPanel(), finishLabel, finishMnemonic, showHelp);
        wizardDialogPanel.addActionListener(this);
        
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                setDefaultFocus();
            }

            public void windowClosing(WindowEvent e) {
                // cancel runs only if the panel allows closing and the user confirms.
                if (canClose()) {
                    cancel();
                }
            }
        });

        setupCancelMessage();
        insertContent(null, wizardDialogPanel);
        UiUtils.setMinimumWizardSize(this);
        pack();
    }
    
    /**
     * Trailing non-alphanumeric characters are stripped from the title before it goes into the
     * message. For example, "Setup..." becomes "Setup". A null title, or one with no letter or
     * digit, gives an empty string, because i ends at -1.
     */
    protected void setupCancelMessage() {   
        String title = getTitle();
        if (title == null) {
            title = "";
        }

        // Find last letter or digit
        int i = title.length();
        while (--i >= 0 && !Character.isLetterOrDigit(title.charAt(i))) ;

        cancelMessageTitle = ResourceUtils.getResourceString("confirmationMessageTitle");
        cancelMessage = ResourceUtils.getResourceString("confirmationMessage", new Object[] {
            title.substring(0, i + 1)
        });
    }


    /**
     *  Handle the actions passed to the dialog from the panel.
     *
     *  @param e the action event to handle
     */
    public void actionPerformed(ActionEvent e) {
        // Only events from the own panel are handled. Other IDs are ignored.
        if (e.getSource() == wizardDialogPanel) {
            // Read panel events here
            switch (e.getID()) {
            case WizardDialogPanel.CANCEL_COMMAND:
                requestClosing();
                break;
            case WizardDialogPanel.FINISH_COMMAND:
                finish();
                break;
            case WizardDialogPanel.CHANGE_HEADING_COMMAND:
                setHeading(e.getActionCommand());
                break;
            case WizardDialogPanel.HELP_COMMAND:
                help();
                break;
            }
        }
    }
    
    /**
     * Calls help command in current page.
     */
    private void help() {
        WizardPage page = wizardDialogPanel.getCurrentPage();
        if (page != null) {
            page.help();
        }
    }
    
    /** {@inheritDoc } */
    public void addPage(WizardPage page, String pageName) {
        wizardDialogPanel.addPage(page, pageName);
    }
    
    /** {@inheritDoc } */
    public void removePage(WizardPage page) {
        wizardDialogPanel.removePage(page);    
    }

    /** {@inheritDoc } */
    public void setNextPageName(String page, String next) {
        wizardDialogPanel.setNextPageName(page, next);
    }

    /** {@inheritDoc } */
    public void setPrevPageName(String page, String prev) {
        wizardDialogPanel.setPrevPageName(page, prev);
    }

    /** {@inheritDoc } */
    public WizardPage getCurrentPage() {
        return wizardDialogPanel.getCurrentPage();
    }

    /** {@inheritDoc } */
    public WizardPage getFirstPage() {
        return wizardDialogPanel.getFirstPage();
    }

    /** {@inheritDoc } */
    public boolean isLastPage() {
        return wizardDialogPanel.isLastPage();
    }

    /** {@inheritDoc } */
    public WizardPage getWizardPage(String pageName) {
        return wizardDialogPanel.getWizardPage(pageName);
    }

    /**
     * Because pack uses the preferred size, the 400-pixel minimum height also applies after start
     * packs the dialog.
     */
    public Dimension getPreferredSize() {
        // Enforce a minimum height of 400
        Dimension dim = super.getPreferredSize();
        if (dim.height < 400) {
            dim.height = 400;
        }
        
        return dim;
    }


    /**
     * Starts the wizard, packs and shows the dialog.
     */
    public void start() {
        start(true);
    }
    
    /**
     * Starts the wizard and makes the dialog visible, packing it first if requested.
     */
    public void start(boolean pack) {
        wizardDialogPanel.start();

        if (pack) {
            pack();
        }

        // Make the dialog visible 
        show();
    }

    /**
     * Show the dialog.
     * @see Component#show
     */
    public final void show() {
        super.show();
    }
    
    /**
     * Returns the status of the dialog.
     * @return The status of the dialog.
     */
    public boolean isFinished() {
        // The finished flag lives on the panel. finish sets it to true and cancel sets it to
        // false.
        return wizardDialogPanel.finished;
    }
    
    protected void setFinished(boolean finished) {
        wizardDialogPanel.finished = finished;
    }
    
    public void setDefaultFocus() {
        wizardDialogPanel.setDefaultFocus();
    }
    
    public final boolean next() {
        return wizardDialogPanel.next();  
    }
    
    public final boolean back() {
        return wizardDialogPanel.back();
    }

    public final void defaultAction() {
        wizardDialogPanel.defaultAction();
    }
    
    /**
     * Updates components state of the wizard panel.
     */
    public final void updateState() {   
        wizardDialogPanel.updateState();
    }
    
    public final void setFinishButtonName(String name, char mnemonic) {
        wizardDialogPanel.setFinishButtonName(name, mnemonic);
    }
    
    /**
     * Called when the dialog is cancelled, e.g. by closing the window.
     * <p>
     * The default implementation marks the dialog as not finished and 
     * closes the dialog.
     */
    public void cancel() {
        // The flag is set before dispose, so listeners that run on close already see the dialog as
        // cancelled.
        wizardDialogPanel.finished = false;
        dispose();
    }
    
    /** Returns false if user cancelled the dialog action */
    public boolean canClose() {
        // The confirmation pane is created on first use and reused afterwards.
        if (optionPane == null) {
            optionPane = new FOptionPane(this, cancelMessageTitle);
        }

        // The user is only asked when the panel allows closing. Only Yes counts as confirmation.
        return wizardDialogPanel.canClose() && optionPane.askConfirmation(cancelMessage) == FOptionPane.YES_OPTION;
    }
    
    /**
     * Called by the FINISH button.
     */
    public void finish() {
        wizardDialogPanel.finished = true;
        dispose();
    }
    
    public Window getWindow() {
        return this;
    }
    
    public String getSummaryInformation() {
        return wizardDialogPanel.getSummaryInformation();
    }
    
    /**
     * Returns true if the finish/done button has been enabled. 
     * @return true if the finish/done button is enabled
     */
    public boolean isFinishButtonEnabled() {
        return wizardDialogPanel.isFinishButtonEnabled();
    }
    
    /**
     * Returns true if the cancel button has been enabled. 
     * @return true if the cancel button is enabled
     */
    public boolean isCancelButtonEnabled() {
        return wizardDialogPanel.isCancelButtonEnabled();
    }
}
