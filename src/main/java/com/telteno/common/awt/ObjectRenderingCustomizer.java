package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;
import java.net.URI;

import javax.swing.Icon;

/**
 * Defines how objects are rendered.
 */
public interface ObjectRenderingCustomizer {

    /**
     * Return pre-rendering icon amount for the object.
     * @param object
     *             object being rendered.
     * @return pre-rendering icon amount for the object.
     */
    int getObjectIconCount(Object object);

    /**
     * Return pre-rendering icon for the object.
     * @param object
     *             object being rendered.
     * @param iconNum
     *             number of the icon.
     * @param selected
     *             render for focus
     * @return pre-rendering icon for the object.
     */
    Icon getObjectIcon(Object object, int iconNum, boolean selected);

    /**
     * Return uri if rendered object is url text string.
     * @param object
     *             object being rendered.
     * @param row
     *             row number.
     * @param column
     *             column number.
     * @return uri if rendered object is url text string.
     */
    URI getObjectUri(Object object, int row, int column);

    /**
     * Return object font color.
     * @param object
     *             object being rendered.
     * @param row
     *             row number.
     * @param column
     *             column number.
     * @param focus
     *             focus of the object
     * @param isNested
     *             nested object indicator
     * @return object font color.
     */
    Color getObjectForeground(Object object, int row, int column, boolean focus, boolean isNested);

    /**
     * Return object background color.
     * @param object
     *             object being rendered.
     * @param row
     *             row number.
     * @param column
     *             column number.
     * @return object background color.
     */
    Color getObjectBackground(Object object, int row, int column);

    /**
     * Return object font.
     * @param object
     *             object being rendered.
     * @return object font.
     */
    Font getObjectFont(Object object);

    /**
     * Return tooltip message.
     * @param object
     *             object being rendered.
     * @return tooltip message.
     */
    String getObjectToolTipText(Object object);

    /**
     * Return tooltip message for the icon.
     * @param object
     *             object being rendered.
     * @param iconNum
     *             number of the icon.
     * @return tooltip message for the icon.
     */
    String getObjectIconToolTipText(Object object, int iconNum);

}
