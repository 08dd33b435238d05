/*
 * Builds a dialog whose content pane paints the style's plain dialog background and uses a grid
 * bag, with the content in row 0 and a button panel in row 1. dialogInit, which JDialog runs from
 * its constructors, creates the button panel and the heading label. insertContent then places
 * either a tabbed pane directly, or a heading plus a component inside a round-cornered titled
 * border. setHeading changes or hides the one heading label used by those calls.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * Plain dialog class.
 * This class supports adding plain heading label and
 * setting dialog content.
 */
public class PlainDialog extends FDialog {
    public PlainDialog(String name, Component component, String title) {
        super(name, component, title);
    }

    public PlainDialog(String name, Component component, String title, boolean disposeOnClosing) {
        super(name, component, title, disposeOnClosing);
    }


    public PlainDialog(String name, Component component, String title, boolean disposeOnClosing,
            Dialog.ModalityType modalityType) {
        super(name, component, title, disposeOnClosing, modalityType);
    }

    @Override
    protected void dialogInit() {
        // super.dialogInit builds the root pane through createRootPane below, so the content pane
        // is a ContentPane before setLayout and add reach it.
        super.dialogInit();
        dialogButtonPanel = new FPanel(new FGridBagLayout());
        dialogButtonPanel.setOpaque(false);
        // createHeadingLabel can be overridden; since this runs during construction, an override
        // runs before its subclass's fields are initialized.
        headingLabel = createHeadingLabel();
        setLayout(new FGridBagLayout());
        // The button panel takes row 1 with horizontal fill and no vertical weight, while
        // insertContentImpl puts content in row 0 with all the spare space.
        add(dialogButtonPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 15, 8, 15));
    }

    protected FLabel createHeadingLabel() {
        return UiUtils.createHeading1Label(null);
    }

    @Override
    protected JRootPane createRootPane() {
        return new FRootPane() {
            @Override
            protected Container createContentPane() {
                FPanel contentPane = new ContentPane();
                contentPane.setName(getName() + ".contentPane");
                return contentPane;
            }
        };
    }

    public FPanel getDialogButtonPanel() {
        return dialogButtonPanel;
    }

    public void insertContent(FTabbedPane content) {
        insertContentImpl(content);
        // The tabbed pane is added without a heading or titled border and becomes the initially
        // focused component.
        setInitiallyFocusedComponent(content);
    }

    public void insertContent(String heading, JComponent content) {
        insertContent(heading, content, new Insets(13, 13, 21, 13));
    }

    public void insertContent(String heading, JComponent content, Insets insets) {
        // The heading sits above the content with an 18-pixel gap, inside a round-cornered titled
        // border with the given insets.
        FPanel contentAndHeading = new FPanel(new BorderLayout(0, 18));
        contentAndHeading.setOpaque(false);
        contentAndHeading.setBorder(new FTitledBorder(null, insets, FTitledBorder.Renderers.ROUND_CORNERED_RENDERER));
        // headingLabel is a single label, and adding it here moves it out of any panel an earlier
        // call put it in.
        contentAndHeading.add(headingLabel, BorderLayout.NORTH);
        contentAndHeading.add(content, BorderLayout.CENTER);

        insertContentImpl(contentAndHeading);

        setHeading(heading);
    }

    public void setHeading(String heading) {
        headingLabel.setText(heading);
        // A null heading hides the label.
        headingLabel.setVisible(heading != null);
    }

    private void insertContentImpl(JComponent content) {
        add(content, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                15, 15, 0, 15));
    }

    public static class ContentPane extends FPanel {
        public ContentPane() {
        }

        public ContentPane(LayoutManager layoutManager) {
            super(layoutManager);
        }

        public ContentPane(LayoutManager layoutManager, String name) {
            super(layoutManager, name);
        }

        @Override
        public void paintComponent(Graphics g) {
            // Fills with the style's plain dialog background instead of the panel's default
            // painting.
            UiUtils.fillWithBackgroundPaint(this, Style.getPlainDialogBackground(this), g);
        }
    }

    /**
     * Neither field has an initializer, so the values dialogInit assigns during the superclass
     * constructor are not reset when this class's field initialization runs afterwards.
     */
    private FPanel dialogButtonPanel;
    private FLabel headingLabel;
}
