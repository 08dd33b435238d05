/*
 * Hosts a WizardDialogPanel in a plain dialog and forwards most Wizard calls to it. The panel
 * reports cancel, finish, heading changes and help as ActionEvents whose ID is the command, and
 * actionPerformed turns these into a closing request, disposal, a new heading or page help. The
 * finished flag lives in the panel and is set before dispose, so isFinished can still be read
 * after the dialog closes. Pages and a PagesSequencer must be supplied before start, which starts
 * the panel, optionally packs the dialog and shows it.
 */
package com.telteno.common.awt.wizard;

import com.telteno.common.awt.Closable;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.PlainDialog;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * The <code>WizardDialog</code> is an container class for a number of pages or steps which walk the user through some
 * operation. The <code>Wizard</code> maintains a PagesSequencer. The PagesSequencer is
 * responsible for controlling the iteration through WizardPages (e.g. by skipping unneeded pages based on input from
 * the user.
 */
public class WizardDialog extends PlainDialog implements Wizard, ActionListener, Closable {

    private WizardDialogPanel wizardDialogPanel = null;

    public WizardDialog(Component parent, String title) {
        this(parent, title, null, (char) 0, false);
    }

    public WizardDialog(Component parent, String title, boolean showHelp) {
        this(parent, title, null, (char) 0, showHelp);
    }

    public WizardDialog(Component parent, String title, String finishLabel, char finishMnemonic) {
        this(parent, title, finishLabel, finishMnemonic, false);
    }

    /**
     * Every public constructor ends here. With a null finishLabel the panel keeps its default
     * finish text and mnemonic, and the char 0 passed in that case is ignored.
     */
    private WizardDialog(Component parent, String title, String finishLabel, char finishMnemonic, boolean showHelp) {
        super("wizard", parent, title);
        wizardDialogPanel = new WizardDialogPanel(title, this, getDialogButtonPanel(),
                finishLabel, finishMnemonic, showHelp);
        wizardDialogPanel.addActionListener(this);
        // Each time the dialog becomes visible, focus and the default button are chosen again for
        // the current page.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                setDefaultFocus();
            }
        });

        insertContent(null, wizardDialogPanel);

        // The minimum wizard size is applied before pack, so the first layout takes it into
        // account.
        UiUtils.setMinimumWizardSize(this);

        pack();
    }


    public String getWizardName() {
        return wizardDialogPanel.getWizardName();
    }

    public Window getWindow() {
        return this;
    }

    public FOptionPane getOptionPane() {
        return wizardDialogPanel.getOptionPane();
    }

    public void actionPerformed(ActionEvent event) {
        // Events from any source other than the panel are ignored. Cancel is routed through
        // requestClosing of the base dialog rather than straight to dispose.
        if (event.getSource() == wizardDialogPanel) {
            switch (event.getID()) {
                case WizardDialogPanel.CANCEL_COMMAND:
                    requestClosing();
                    break;
                case WizardDialogPanel.FINISH_COMMAND:
                    finish();
                    break;
                case WizardDialogPanel.CHANGE_HEADING_COMMAND:
                    setHeading(event.getActionCommand());
                    break;
                case WizardDialogPanel.HELP_COMMAND:
                    help();
                    break;
            }
        }
    }

    /**
     * Before start there is no current page, and help then does nothing.
     */
    private void help() {
        WizardPage page = wizardDialogPanel.getCurrentPage();
        if (page != null) {
            page.help();
        }
    }

    public void setPagesSequencer(PagesSequencer sequencer) {
        wizardDialogPanel.setPagesSequencer(sequencer);
    }

    public void addPages(Map<String, WizardPage> pages) {
        wizardDialogPanel.addPages(pages);
    }

    public WizardPage getCurrentPage() {
        return wizardDialogPanel.getCurrentPage();
    }

    public boolean isLastPage() {
        return wizardDialogPanel.isLastPage();
    }

    /**
     * Starts the wizard.
     */
    public void start() {
        start(true);
    }

    /**
     * start(false) keeps the dialog's current size instead of re-packing after the first page is
     * shown.
     */
    public void start(boolean pack) {
        wizardDialogPanel.start();
        if (pack) {
            pack();
        }
        show();
    }

    /**
     * Declared final, so subclasses cannot change how the dialog is made visible; it uses the
     * deprecated Dialog.show.
     */
    public final void show() {
        //noinspection deprecation
        super.show();
    }

    public boolean isFinished() {
        return wizardDialogPanel.isFinished();
    }

    protected void setFinished(boolean finished) {
        // Writes the panel's package-private flag directly, bypassing the current page's finish
        // check.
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

    public final void updateState() {
        wizardDialogPanel.updateState();
    }

    /**
     * Closes without a confirmation and marks the wizard as not finished.
     */
    public void cancel() {
        wizardDialogPanel.finished = false;
        dispose();
    }

    /**
     * Closing is allowed only if the current page has cancel enabled and the user answers yes to a
     * confirmation naming the wizard. Because of the &&, the question is never asked when cancel
     * is disabled.
     */
    public final boolean canClose() {
        return wizardDialogPanel.canClose() && getOptionPane().askConfirmation(
                ResourceUtils.getResourceString("confirmationMessage",
                        new Object[]{getWizardName()})) == JOptionPane.YES_OPTION;
    }

    /**
     * Indicates that the wizard has been unequivocally finished.
     */
    public void finish() {
        // Unlike the panel's finish, this does not consult the current page. It only marks the
        // wizard finished, then disposes.
        wizardDialogPanel.finished = true;
        dispose();
    }


    public void clear() {
        wizardDialogPanel.clear();
    }
}
