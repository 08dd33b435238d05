package com.telteno.common.awt;

import javax.swing.event.ChangeListener;

/**
 * A mark beside a field that must be filled in. It shows while the field is not filled.
 */
public class RequiredFieldMark extends FLabel {

    /**
     * A field that tells whether it is filled and notifies its changes.
     */
    public interface RequiredField {

        boolean isFilled();

        void addChangeListener(ChangeListener listener);

        void removeChangeListener(ChangeListener listener);
    }

    public RequiredFieldMark(final RequiredField field) {
        super("*");
        setForeground(java.awt.Color.RED);
        setVisible(!field.isFilled());
        field.addChangeListener(e -> setVisible(!field.isFilled()));
    }
}
