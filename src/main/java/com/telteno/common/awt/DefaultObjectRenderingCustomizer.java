/*
 * Provides the fallback rendering for tree and table cells. Text comes from the object's
 * toString(). Icons, fonts and tool tips come from IconObject values, or a plain Icon value is
 * used as its own icon. URI, foreground and background are always null. One shared instance serves
 * all callers, and the protected constructor lets subclasses override single answers and keep the
 * rest.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Font;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;

/**
* Implements {@link TreeObjectRenderingCustomizer} and {@link TableObjectRenderingCustomizer}
* to return default values.
*/
public class DefaultObjectRenderingCustomizer implements TreeObjectRenderingCustomizer, TableObjectRenderingCustomizer {

    private static final DefaultObjectRenderingCustomizer INSTANCE = new DefaultObjectRenderingCustomizer();

    public static DefaultObjectRenderingCustomizer defaultObjectRenderingCustomizer() {
        return INSTANCE;
    }

    protected DefaultObjectRenderingCustomizer() { }

    public String getObjectVisualRepresentation(JTree tree, Object obj, int row) {
        return getDefaultObjectVisualRepresentation(obj);
    }

    public String getObjectVisualRepresentation(JTable table, Object obj, int row, int column) {
        return getDefaultObjectVisualRepresentation(obj);
    }

    /**
     * Both the tree and table variants come here and ignore tree, table, row and column. A null
     * value becomes an empty string, so null is returned only for plain icons.
     */
    protected String getDefaultObjectVisualRepresentation(Object obj) {

        // Objects that are Icons and don't extend IconObject have no visual representation to begin with.
        if (obj instanceof Icon && !(obj instanceof IconObject)) {
            return null;
        }

        return obj == null ? "" : obj.toString();
    }

    /**
     * IconObject is tested before Icon, so an object that is both reports its own count; a plain
     * Icon counts as one and anything else as zero.
     */
    public int getObjectIconCount(Object obj) {

        if (obj instanceof IconObject) {
            return ((IconObject) obj).getObjectIconCount();
        } else if (obj instanceof Icon) {
            return 1;
        } else {
            return 0;
        }
    }

    public Icon getObjectIcon(Object obj, int iconIndex, boolean selected) {

        if (obj instanceof IconObject) {
            return ((IconObject) obj).getObjectIcon(iconIndex, selected);
        } else if (obj instanceof Icon) {
            // A plain Icon is returned for any index and selection state, matching the count of
            // one given above.
            return (Icon) obj;
        } else {
            return null;
        }
    }

    public URI getObjectUri(Object obj, int row, int column) {
        return null; // no action
    }

    public Color getObjectBackground(Object obj, int row, int column) {
        return null; // use default background
    }

    public Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean hasFocus) {
        return null; // use default foreground
    }

    public Font getObjectFont(Object obj) {

        if (obj instanceof IconObject) {
            return ((IconObject) obj).getObjectFont();
        } else {
            return null; // use default font
        }
    }

    public String getObjectToolTipText(Object obj) {

        if (obj instanceof IconObject) {
            return ((IconObject) obj).getObjectToolTipText();
        } else {
            return null; // don't use tool tip
        }
    }

    public String getObjectIconToolTipText(Object obj, int iconIndex) {

        if (obj instanceof IconObject) {
            return ((IconObject) obj).getObjectIconToolTipText(iconIndex);
        } else {
            return null; // don't use tool tip
        }
    }
}
