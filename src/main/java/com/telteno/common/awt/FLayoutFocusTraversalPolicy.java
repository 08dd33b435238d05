/*
 * Chooses the component that receives the focus first. For an FDialog, getInitialComponent starts
 * from the dialog's initially focused component and follows any "focus.initial" hints nested
 * inside it. getDefaultComponent searches the whole root for such a hint. When nothing is found,
 * both fall back to the layout-order choice of LayoutFocusTraversalPolicy.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

/**
 * The application-wide focus traversal policy. An {@link FDialog} gives its initially focused
 * component the focus first. A container whose client property "focus.initial"
 * holds a showing descendant, such as the selected tab of an {@link FTabbedPane}, gives that
 * descendant the focus first.
 */
public class FLayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

    @Override
    public Component getInitialComponent(Window window) {
        if (window instanceof FDialog) {
            Component initial = ((FDialog) window).getInitiallyFocusedComponent();
            if (initial != null) {
                // A hint inside initial wins. Failing that, a container that cannot take the focus
                // hands it to its first focusable component, and otherwise initial itself is
                // returned even when it cannot take the focus.
                Component nested = initial instanceof Container ? findInitialComponent((Container) initial) : null;
                if (nested == null && !accept(initial) && initial instanceof Container) {
                    nested = getFirstComponent((Container) initial);
                }
                return nested != null ? nested : initial;
            }
        }
        return super.getInitialComponent(window);
    }

    @Override
    public Component getDefaultComponent(Container root) {
        Component initial = findInitialComponent(root);
        return initial != null ? initial : super.getDefaultComponent(root);
    }

    /**
     * Depth-first search that returns null when nothing is found. A container with a valid hint
     * answers from that hint alone and its other children are not searched. Otherwise its showing
     * child containers are tried in order and the first result wins.
     */
    private Component findInitialComponent(Container container) {
        if (container instanceof JComponent) {
            Object value = ((JComponent) container).getClientProperty("focus.initial");
            // The hint only counts when it is a showing component inside this container, so a hint
            // to a hidden or removed component is ignored and the children are searched instead.
            if (value instanceof Component && ((Component) value).isShowing()
                    && SwingUtilities.isDescendingFrom((Component) value, container)) {
                Component initial = (Component) value;
                if (initial instanceof Container) {
                    Component nested = findInitialComponent((Container) initial);
                    if (nested == null && !accept(initial)) {
                        nested = super.getFirstComponent((Container) initial);
                    }
                    if (nested != null) {
                        return nested;
                    }
                }
                // A hinted component that cannot take the focus and yields nothing nested gives
                // null, and the children loop below is not reached.
                return accept(initial) ? initial : null;
            }
        }
        for (Component child : container.getComponents()) {
            if (child instanceof Container && child.isShowing()) {
                Component initial = findInitialComponent((Container) child);
                if (initial != null) {
                    return initial;
                }
            }
        }
        return null;
    }
}
