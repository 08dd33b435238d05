package com.telteno.common.awt;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * The library's radio button. Selected buttons use the bold "RadioButton.selectedFont".
 */
public class FRadioButton extends JRadioButton {

    public FRadioButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        addItemListener(e -> updateSelectedFont());
        updateSelectedFont();
    }

    private void updateSelectedFont() {
        Font font = UIManager.getFont(isSelected() ? "RadioButton.selectedFont" : "RadioButton.font");
        if (font != null) {
            setFont(font);
        }
    }

    /**
     * Focuses the selected button of this button's group, or this button when none is selected.
     *
     * @return whether focus was requested
     */
    public boolean requestFocusToDefaultButton() {
        AbstractButton target = this;
        ButtonGroup group = ((DefaultButtonModel) getModel()).getGroup();
        if (group != null) {
            for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
                AbstractButton button = e.nextElement();
                if (button.isSelected()) {
                    target = button;
                }
            }
        }
        return target.requestFocusInWindow();
    }
}
