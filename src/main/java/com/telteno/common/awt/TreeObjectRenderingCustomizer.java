package com.telteno.common.awt;

import javax.swing.JTree;

/**
 * Customizes how objects are rendered in a tree.
 */
public interface TreeObjectRenderingCustomizer extends ObjectRenderingCustomizer {

    /**
     * The text shown for obj in the given row.
     */
    String getObjectVisualRepresentation(JTree tree, Object obj, int row);
}
