/*
 * Supplies an object's indexed icons, in normal or disabled form, along with its font and tooltip
 * texts.
 */
package com.telteno.common.awt;

import java.awt.Font;

import javax.swing.Icon;

public interface IconObject {
    int getObjectIconCount();

    Icon getObjectIcon(int iconIndex, boolean disabled);

    Font getObjectFont();

    String getObjectToolTipText();

    String getObjectIconToolTipText(int iconIndex);
}
