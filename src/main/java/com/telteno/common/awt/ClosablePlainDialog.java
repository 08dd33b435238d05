/*
 * Adds a single Close button to PlainDialog's button panel; it disposes the dialog without
 * recording any result. Extra buttons can be placed in column 0, on the row above Close or level
 * with it. show() packs non-resizable dialogs and makes Close the default button before
 * displaying.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * A plain dialog with just a "Close" button.
 */
public class ClosablePlainDialog extends PlainDialog {

    private FButton closeButton;

    public ClosablePlainDialog(String uniqueId, Component helpControllerComponent, String dialogTitle) {
        super(uniqueId, helpControllerComponent, dialogTitle, true);
    }

    public ClosablePlainDialog(String uniqueId, Component helpControllerComponent, String dialogTitle, Dialog.ModalityType type) {
        super(uniqueId, helpControllerComponent, dialogTitle, true, type);
    }

    @Override
    protected void dialogInit() {
        super.dialogInit();

        closeButton = new FButton(CommonStrings.CLOSE, "close");

        // Close sits in column 1 of row 1, which leaves column 0 of rows 0 and 1 for buttons added
        // through insertAdditionalButton.
        getDialogButtonPanel().add(
                closeButton,
                FGridBagLayout.getSharedConstraints(
                        1, 1,
                        1, 1,
                        1, 0,
                        FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE,
                        0, 8, 0, 0));

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    public FButton getCloseButton() {
        return closeButton;
    }

    public void insertAdditionalButton(JComponent button, boolean onTopOfClose) {

        // onTopOfClose picks row 0, above Close, or row 1, level with it; the column is always 0.
        getDialogButtonPanel().add(button,
                FGridBagLayout.getSharedConstraints(
                        0, onTopOfClose ? 0 : 1,
                        1, 1,
                        1, 0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                        0, 0, 0, 8));
    }

    public void show() {

        if (!isResizable()) {
            pack();
        }

        setDefaultButton(closeButton);

        super.show();
    }
}
