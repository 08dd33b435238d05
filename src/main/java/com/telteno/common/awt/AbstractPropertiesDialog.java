/*
 * Builds an OK/Cancel dialog on top of PlainDialog and records whether it was closed through OK.
 * dialogInit places two panels for extra buttons in column 0, puts OK and Cancel to their right,
 * and wires OK to ok() while both Cancel and the window's close box go to cancel(). show() clears
 * the result, packs non-resizable dialogs and picks the default button, so callers read isOk()
 * once the dialog is gone. setReadOnly and insertAdditionalButton use the buttons and panels
 * created in dialogInit, so they only work after that has run.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

/**
 * Base class for all the properties dialogs.
 */
public abstract class AbstractPropertiesDialog extends PlainDialog {

    private FPanel additionalButtonsUpperPanel;
    private FPanel additionalButtonsLowerPanel;
    private FButton okButton;
    private FButton cancelButton;
    /**
     * True only after ok() has run during the current showing; show() resets it and cancel()
     * leaves it false.
     */
    private boolean ok;
    /**
     * Kept so getOkActionListener can hand out the same listener the OK button uses, which lets
     * other controls trigger OK the same way.
     */
    private ActionListener okActionListener;
    private boolean readOnly = false;

    public AbstractPropertiesDialog(String uniqueId, Component helpControllerComponent, String dialogTitle) {
        super(uniqueId, helpControllerComponent, dialogTitle, false);
    }

    public AbstractPropertiesDialog(String uniqueId, Component helpControllerComponent, String dialogTitle, Dialog.ModalityType type) {
        super(uniqueId, helpControllerComponent, dialogTitle, false, type);
    }

    @Override
    protected void dialogInit() {
        super.dialogInit();

        // Extra buttons go into these two transparent panels rather than into the button panel
        // directly: row 0 sits above OK and Cancel, and row 1 is level with them.
        additionalButtonsUpperPanel = new FPanel(new FGridBagLayout());
        additionalButtonsLowerPanel = new FPanel(new FGridBagLayout());
        additionalButtonsUpperPanel.setOpaque(false);
        additionalButtonsLowerPanel.setOpaque(false);

        okButton = new FButton(CommonStrings.OK, "ok");
        cancelButton = new FButton(CommonStrings.CANCEL, "cancel");

        getDialogButtonPanel().add(
                additionalButtonsUpperPanel,
                FGridBagLayout.getSharedConstraints(
                        0, 0, // x, y
                        1, 1, // width, height
                        1, 0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 0));

        getDialogButtonPanel().add(
                additionalButtonsLowerPanel,
                FGridBagLayout.getSharedConstraints(
                        0, 1, // x, y
                        1, 1, // width, height
                        1, 0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 0));

        // OK and Cancel sit in columns 1 and 2, start at row 1 and span two rows, so both
        // extra-button panels stay to their left.
        getDialogButtonPanel().add(
                okButton,
                FGridBagLayout.getSharedConstraints(
                        1, 1,
                        1, 2,
                        0, 0,
                        FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE,
                        0, 8, 0, 0));

        getDialogButtonPanel().add(
                cancelButton,
                FGridBagLayout.getSharedConstraints(
                        2, 1,
                        1, 2,
                        0, 0,
                        FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE,
                        0, 8, 0, 0));

        // Closing the window from its frame counts as Cancel, so isOk() stays false.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        okActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };

        okButton.addActionListener(okActionListener);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

    }

    public FButton getOkButton() {
        return okButton;
    }

    public ActionListener getOkActionListener() {
        return okActionListener;
    }

    public FButton getCancelButton() {
        return cancelButton;
    }

    public void insertAdditionalButton(JComponent button) {
        insertAdditionalButton(button, false);
    }

    public void insertAdditionalButton(JComponent button, boolean onTopOfOkCancel) {

        FPanel panel;
        if (onTopOfOkCancel) {
            panel = additionalButtonsUpperPanel;
        } else {
            panel = additionalButtonsLowerPanel;
        }

        // An x of -1 equals GridBagConstraints.RELATIVE, so each new button is placed after the
        // ones already in row 0 of the chosen panel.
        panel.add(button,
                FGridBagLayout.getSharedConstraints(
                        -1, 0,
                        1, 1,
                        0, 0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 8));
    }

    /**
     * Read-only mode hides OK and relabels Cancel as Close; show() then makes Cancel the default
     * button because OK is no longer visible.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        okButton.setVisible(!readOnly);
        cancelButton.setText(readOnly ? CommonStrings.CLOSE : CommonStrings.CANCEL);
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * The flag is set before dispose(), so it is already true when code waiting on the dialog
     * reads isOk().
     */
    protected void ok() {
        this.ok = true;
        dispose();
    }

    protected void cancel() {
        dispose();
    }

    @Override
    public void show() {
        // Reset on every showing, so a dialog reused after an earlier OK reports false until OK is
        // pressed again.
        ok = false;

        // Resizable dialogs keep whatever size they were given; only fixed-size ones are packed to
        // their preferred size.
        if (!isResizable()) {
            pack();
        }

        setDefaultButton(okButton.isVisible() ? okButton : cancelButton);

        super.show();
    }

    public final boolean isOk() {
        return ok;
    }
}
