/*
 * Places the wizard's dialog button panel inside a footer below the wizard content and gives the
 * dialog a FancyWindowTitleBar, whose product logo can be set after construction.
 */
package com.telteno.common.awt.wizard;

import com.telteno.common.awt.Closable;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.Footer;
import com.telteno.common.awt.titlebar.FancyWindowTitleBar;
import com.telteno.common.awt.titlebar.WindowTitleBar;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * A Wizard dialog with a branded title bar.
 *
 * @see FancyWindowTitleBar
 *
 */
public class FancyWizardDialog extends WizardDialog implements Wizard, ActionListener, Closable {

    public FancyWizardDialog(Component parent, String title) {
        super(parent, title);
    }

    /**
     * Puts the footer in grid row 1 with a top gap of 15. The dialog's button panel is then added
     * to the footer's content panel, so the navigation buttons appear inside the footer.
     */
    protected void dialogInit() {
        super.dialogInit();

        Footer footer = new Footer();
        add(footer, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
                15, 0, 0, 0));

        footer.getContentPanel().add(getDialogButtonPanel(), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
                5, 15, 8, 15));
    }

    /**
     * Provides user defined window title bar.
     *
     * @return user defined window title bar
     */
    public WindowTitleBar createWindowTitleBar() {
        // The title bar is given this dialog, so it is tied to this window.
        return new FancyWindowTitleBar(this);
    }

    /**
     * The logo is applied only when the root pane's title bar is a FancyWindowTitleBar, such as
     * the one createWindowTitleBar returns; with any other title bar the call does nothing.
     */
    public void setProductLogo(Icon productLogo) {
        WindowTitleBar titleBar = getRootPane().getWindowTitleBar();
        if (titleBar instanceof FancyWindowTitleBar) {
            ((FancyWindowTitleBar) titleBar).setProductLogo(productLogo);
        }
    }
}
