/*
 * Paints tree rows with one reusable label. Each call to getTreeCellRendererComponent reloads
 * text, icons, tooltip, colors and font from a rendering customizer, taken from the tree if it is
 * an FTree and a default one otherwise, and returns the same label for the tree to paint. Icons
 * are collected into a CompoundIcon so tooltips can be looked up per icon under the mouse.
 * Painting fills the background and draws a dashed focus box only from where the text starts,
 * leaving the icon area unpainted.
 */
package com.telteno.common.awt.tree;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.awt.icon.CompoundIcon;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.tree.TreeCellRenderer;

public class FTreeCellRenderer extends FLabel implements TreeCellRenderer {

    /**
     * One instance may serve many trees; its fields are overwritten on every configure call, so
     * they always describe the cell configured last.
     */
    private static final FTreeCellRenderer sharedInstance = new FTreeCellRenderer();

    public static FTreeCellRenderer getSharedInstance() {
        return sharedInstance;
    }

    protected final Color textSelectionColor;
    protected final Color textSelectionWithoutFocusColor;
    protected final Color textNonSelectionColor;
    protected final Color backgroundSelectionColor;
    protected final Color backgroundSelectionWithoutFocusColor;

    protected boolean cellHasFocus;
    protected boolean treeHasFocus;
    protected boolean selected;
    /**
     * Kept because getToolTipText(MouseEvent) is called later without the cell's value and needs
     * it to look up icon tooltips.
     */
    protected Object value;

    protected TreeObjectRenderingCustomizer customizer;

    protected FTreeCellRenderer() {
        setHorizontalAlignment(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.CENTER);
        textSelectionColor = Style.SELECTION_ACTIVE_TEXT_COLOR;
        textSelectionWithoutFocusColor = Style.SELECTION_INACTIVE_TEXT_COLOR;
        textNonSelectionColor = Style.TEXT_COLOR;
        backgroundSelectionColor = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
        backgroundSelectionWithoutFocusColor = Style.SELECTION_INACTIVE_BACKGROUND_COLOR;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean cellHasFocus) {
        initObjectRenderingCustomizer(tree);
        boolean rowIsLead = tree.getSelectionModel().getLeadSelectionRow() == row;
        // The cellHasFocus argument is replaced: focus is shown only on the lead selection row,
        // and only while the tree is the permanent focus owner.
        cellHasFocus = rowIsLead && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == tree;
        selected = sel;
        this.cellHasFocus = cellHasFocus;
        treeHasFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == tree;
        final CompoundIcon compIcon = new CompoundIcon();
        this.value = value;
        for (int i = 0, iconCount = getObjectIconCount(value); i < iconCount; i++) {
            Icon icon = getObjectIcon(value, i, expanded);
            // Null icons are skipped, so the compound icon holds only non-null icons and may be
            // empty.
            if (icon != null) {
                compIcon.addIcon(icon);
            }
        }
        setIcon(compIcon);
        setText(getObjectVisualRepresentation(tree, value, sel, expanded, leaf, row, cellHasFocus));
        setToolTipText(getObjectToolTipText(value));
        setEnabled(tree.isEnabled());
        // A non-null color from the customizer wins; otherwise selected rows use the focused or
        // unfocused selection text color and other rows use the normal text color.
        Color foregroundColor = customizer.getObjectForeground(value, row, -1, selected, false);
        if (foregroundColor == null) {
            if (selected) {
                foregroundColor = treeHasFocus ? textSelectionColor : textSelectionWithoutFocusColor;
            }
            else {
                foregroundColor = textNonSelectionColor;
            }
        }
        setForeground(foregroundColor);
        Color backgroundColor;
        // Selected rows always use the selection background, so the customizer's background
        // applies only to unselected rows; a null background there makes paintComponent skip the
        // fill.
        if (selected) {
            backgroundColor = treeHasFocus ? backgroundSelectionColor : backgroundSelectionWithoutFocusColor;
        }
        else {
            backgroundColor = customizer.getObjectBackground(value, row, -1);
        }
        setBackground(backgroundColor);
        Font font = getFont(value);
        if (font == null) {
            font = tree.getFont();
        }
        setFont(font);
        return this;
    }

    protected void initObjectRenderingCustomizer(JTree tree) {
        if (tree instanceof FTree) {
            customizer = ((FTree) tree).getTreeObjectRenderingCustomizer();
        }
        else {
            customizer = DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();
        }
    }

    protected String getObjectVisualRepresentation(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean cellHasFocus) {
        return customizer.getObjectVisualRepresentation(tree, value, row);
    }

    protected int getObjectIconCount(Object value) {
        return customizer.getObjectIconCount(value);
    }

    protected Icon getObjectIcon(Object value, int i, boolean expanded) {
        return customizer.getObjectIcon(value, i, expanded);
    }

    protected String getObjectToolTipText(Object value) {
        return customizer.getObjectToolTipText(value);
    }

    protected String getObjectIconToolTipText(Object value, int iconIndex) {
        return customizer.getObjectIconToolTipText(value, iconIndex);
    }

    protected Font getFont(Object value) {
        return customizer.getObjectFont(value);
    }

    @Override
    public void paintComponent(Graphics g) {
        // -1 marks the text start as not yet computed, so getTextStart runs at most once per
        // paint.
        int imageOffset = -1;
        Color bColor = getBackground();
        if (bColor != null) {
            imageOffset = getTextStart();
            g.setColor(bColor);
            // Example: with a 16-pixel icon, a gap of 4 and a width of 100, the text starts at 16
            // + 3 = 19 and the fill covers 80 pixels from x 19.
            g.fillRect(imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
        }
        if (cellHasFocus) {
            if (imageOffset == -1) {
                imageOffset = getTextStart();
            }
            g.setColor(Color.BLACK);
            BasicGraphicsUtils.drawDashedRect(g, imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
        }
        super.paintComponent(g);
    }

    protected int getTextStart() {
        Icon icon = getIcon();
        if (icon != null && getText() != null) {
            // With no icon or no text this returns 0, so the fill and focus box then span the
            // whole width.
            return icon.getIconWidth() + Math.max(0, getIconTextGap() - 1);
        }
        return 0;
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension retDimension = super.getPreferredSize();
        FontMetrics fm = getFontMetrics(getFont());
        // Width is rebuilt from text width, icon width, the non-negative gap and 2 extra pixels,
        // while height comes from the superclass; for example, text 50, icon 16 and gap 4 give 72.
        if (getIcon() != null && fm != null) {
            retDimension.width
                = (getText() != null ? fm.stringWidth(getText()) : 0)
                    + getIcon().getIconWidth()
                    + Math.max(0, getIconTextGap())
                    + 2;
        }
        return retDimension;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // Only icons have tooltips here: outside any icon this returns null rather than the text
        // set through setToolTipText.
        int iconIndex = getIconIndex(event);
        if (iconIndex != -1) {
            return getObjectIconToolTipText(value, iconIndex);
        }
        return null;
    }

    private int getIconIndex(MouseEvent event) {
        Icon icon = getIcon();
        if (icon instanceof CompoundIcon) {
            // The icon's origin is passed as (0, 0) together with the event's coordinates; any
            // other icon type yields -1, meaning no icon.
            return ((CompoundIcon) icon).getIconIndex(0, 0, event.getX(), event.getY());
        }
        return -1;
    }

}
