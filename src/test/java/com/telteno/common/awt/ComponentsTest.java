/*
 * Swing tests for the library's components, run on the event dispatch thread through
 * EventQueueUtilities, except that the status bar test drives its monitor from the test thread and
 * checks the panel on the EDT. Where layout or showing state matters, the content sits in a
 * packed, visible frame that is disposed afterwards.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.junit.Test;

import com.telteno.common.style.FontSpec;

public class ComponentsTest {

    /**
     * Packs before showing so the content gets its preferred size; the caller must dispose the
     * returned frame.
     */
    private static JFrame show(Component content) {
        JFrame frame = new JFrame();
        frame.add(content);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }

    /**
     * Depth-first search of every descendant of the given type, not just direct children; a match
     * that is itself a container is searched too, so nested matches follow it.
     */
    private static <T> List<T> children(Container container, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                result.add(type.cast(c));
            }
            if (c instanceof Container) {
                result.addAll(children((Container) c, type));
            }
        }
        return result;
    }

    @Test
    public void multiLineLabelWrapsAndHonoursLineBreaks() {
        EventQueueUtilities.invokeAndWait(() -> {
            // The assertions expect the text before the line break to wrap into several rows and
            // the text after it to form the last row alone.
            MultiLineLabel label = new MultiLineLabel("one two three four five six seven eight\nnine", 100, 500);
            List<JLabel> rows = children(label, JLabel.class);
            assertTrue(rows.size() >= 3);
            assertEquals("nine", rows.get(rows.size() - 1).getText());
            for (JLabel row : rows) {
                assertFalse(row.getText().contains("\n"));
            }
            int wide = label.getPreferredSize().width;
            int wrapped = label.resizeWidth(100);
            // resizeWidth must report a smaller value for a width of 1000 than for 100.
            assertTrue(label.resizeWidth(1000) < wrapped);

            // Replacing the text must rebuild the rows: one short word gives a single row and a
            // narrower preferred width.
            label.setText("a");
            assertTrue(label.getPreferredSize().width < wide);
            assertEquals(1, children(label, JLabel.class).size());
        });
    }

    @Test
    public void wrappingPanelStartsNewRowsWhenTheWidthRunsOut() {
        EventQueueUtilities.invokeAndWait(() -> {
            List<JButton> buttons = new ArrayList<JButton>();
            for (int i = 0; i < 4; i++) {
                JButton button = new JButton("B" + i);
                // Four buttons at a minimum width of 90 in a 300-wide panel; the assertions expect
                // buttons 0 and 2 to share a row, button 3 to sit lower and button 1 to lie right
                // of 0.
                button.setMinimumSize(new Dimension(90, 20));
                buttons.add(button);
            }
            FWrappingPanel panel = new FWrappingPanel(2, buttons);
            panel.setSize(300, 200);
            panel.doLayout();
            panel.doLayout();
            assertEquals(buttons.get(0).getY(), buttons.get(2).getY());
            assertTrue(buttons.get(3).getY() > buttons.get(0).getY());
            assertTrue(buttons.get(1).getX() > buttons.get(0).getX());
        });
    }

    @Test
    public void tabbedPaneSelectsShowsAndFindsTabs() {
        EventQueueUtilities.invokeAndWait(() -> {
            // The same checks run for tabs along the top and down the left side; the navigation
            // keys follow the placement.
            for (int placement : new int[] {SwingConstants.TOP, SwingConstants.LEFT}) {
                FTabbedPane pane = new FTabbedPane(placement, false, false);
                FPanel first = new FPanel();
                FPanel second = new FPanel();
                pane.addTab("First", first);
                JFrame frame = show(pane);
                try {
                    List<Object> events = new ArrayList<Object>();
                    pane.addChangeListener(events::add);
                    // A null title and a title holding a line break are added after the pane is
                    // showing; each pack lets the tab strip resize.
                    pane.addTab(null, second);
                    frame.pack();
                    pane.setTitleAt(1, "Sec\nond");
                    frame.pack();
                    assertEquals(0, pane.getSelectedIndex());
                    assertTrue(first.isVisible());
                    assertFalse(second.isVisible());

                    // The test relies on the radio buttons found in the pane appearing in tab
                    // order.
                    List<FRadioButton> tabs = children(pane, FRadioButton.class);
                    tabs.get(1).doClick();
                    assertEquals(1, pane.getSelectedIndex());
                    assertSame(second, pane.getSelectedComponent());
                    assertTrue(second.isShowing());
                    assertFalse(events.isEmpty());
                    // Validating pending components applies the layout that the new selection
                    // triggered, so the shown content gets a real width.
                    javax.swing.RepaintManager.currentManager(pane).validateInvalidComponents();
                    assertTrue(second.getWidth() > 0);

                    Component tab = tabs.get(1);
                    // A point just inside the second tab button, in pane coordinates, must map to
                    // index 1; a point outside the pane maps to -1.
                    java.awt.Point p = SwingUtilities.convertPoint(tab, 2, tab.getHeight() / 2, pane);
                    assertEquals(1, pane.getTabIndexContaining(p.x, p.y));
                    assertEquals(-1, pane.getTabIndexContaining(-5, -5));

                    // Left on top tabs and up on side tabs move the selection back from 1 to 0;
                    // the bound action is invoked directly instead of posting a key event.
                    KeyStroke back = KeyStroke.getKeyStroke(placement == SwingConstants.TOP
                            ? KeyEvent.VK_LEFT : KeyEvent.VK_UP, 0);
                    tabs.get(1).getActionMap().get(tabs.get(1).getInputMap().get(back))
                            .actionPerformed(new java.awt.event.ActionEvent(tabs.get(1), 0, null));
                    assertEquals(0, pane.getSelectedIndex());

                    // The resource key comes from this test class's bundle; the title must read
                    // Region with R as mnemonic, underlined at index 0.
                    UiResourceUtils.setTitleAndMnemonicFromResources(pane, 1, "region");
                    assertEquals("Region", pane.getTitleAt(1));
                    assertEquals(KeyEvent.VK_R, tabs.get(1).getMnemonic());
                    assertEquals(0, tabs.get(1).getDisplayedMnemonicIndex());

                    pane.setSelectedIndex(1);
                    javax.swing.RepaintManager.currentManager(pane).validateInvalidComponents();
                    // Removing the first tab while the second is selected keeps the same content
                    // selected, and the remaining tab button takes the removed one's place.
                    java.awt.Point firstPlace = tabs.get(0).getLocation();
                    pane.removeTabAt(0);
                    assertEquals(1, pane.getTabCount());
                    assertSame(second, pane.getSelectedComponent());
                    javax.swing.RepaintManager.currentManager(pane).validateInvalidComponents();
                    assertEquals(firstPlace, tabs.get(1).getLocation());

                    // A component hidden before insertion still gets a laid-out tab button; the
                    // buttons are fetched again because the insert changed the list.
                    FPanel hidden = new FPanel();
                    hidden.setVisible(false);
                    pane.insertTabAt("Inserted", hidden, 0);
                    javax.swing.RepaintManager.currentManager(pane).validateInvalidComponents();
                    assertTrue(children(pane, FRadioButton.class).get(0).getWidth() > 0);
                    pane.setSelectedIndex(0);
                    tabs = children(pane, FRadioButton.class);
                    KeyStroke next = KeyStroke.getKeyStroke(placement == SwingConstants.TOP
                            ? KeyEvent.VK_RIGHT : KeyEvent.VK_DOWN, 0);
                    tabs.get(0).getActionMap().get(tabs.get(0).getInputMap().get(next))
                            .actionPerformed(new java.awt.event.ActionEvent(tabs.get(0), 0, null));
                    assertEquals(1, pane.getSelectedIndex());
                } finally {
                    frame.dispose();
                }
            }
        });
    }

    @Test
    public void titledBorderPaintsEachStyleAndACustomRenderer() {
        EventQueueUtilities.invokeAndWait(() -> {
            // Off-screen image used only as a paint target, so each border's paint code runs
            // without a visible repaint.
            BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
            FPanel panels = new FPanel(new java.awt.GridLayout(0, 1));
            JFrame frame = show(panels);
            // Each built-in style must reserve top inset for its title once laid out, paint
            // without error and accept a new title.
            for (FTitledBorder.Renderers style : FTitledBorder.Renderers.values()) {
                FPanel panel = new FPanel(new BorderLayout());
                FTitledBorder border = new FTitledBorder("Title", style);
                panel.setBorder(border);
                panels.add(panel);
                frame.pack();
                assertTrue(style + " leaves room for the title", border.getBorderInsets(panel).top > 0);
                panel.paint(image.getGraphics());
                border.setTitle("Other");
                assertEquals("Other", border.getTitle());
            }

            // A custom renderer supplies its own component; the instance initializer adds the
            // label it inherits.
            AbstractTitledBorderRenderer custom = new AbstractTitledBorderRenderer(new BorderLayout(), "Custom") {
                {
                    add(label);
                }
            };
            FTitledBorder border = new FTitledBorder(custom);
            FPanel panel = new FPanel();
            panel.setBorder(border);
            panels.add(panel);
            frame.pack();
            // With a custom renderer the top inset equals the renderer's preferred height, and a
            // 30-point title font set afterwards leaves it unchanged.
            assertEquals(custom.getPreferredSize().height, border.getBorderInsets(panel).top);
            border.setTitleFont(new Font(Font.DIALOG, Font.BOLD, 30));
            assertEquals(custom.getPreferredSize().height, border.getBorderInsets(panel).top);
            assertEquals("Custom", border.getTitle());
            panel.paint(image.getGraphics());
            frame.dispose();
        });
    }

    @Test
    public void scrollPaneClearsTableSelectionOnEmptyAreaAndListRendersIconObjects() {
        EventQueueUtilities.invokeAndWait(() -> {
            JTable table = new JTable(2, 2);
            // Two default-height rows fill only the top of the 200-pixel viewport, so a press at
            // y=150 lands on empty area.
            FScrollPane scrollPane = new FScrollPane(table);
            scrollPane.setPreferredSize(new Dimension(200, 200));
            JFrame frame = show(scrollPane);
            try {
                assertFalse(scrollPane.getVerticalScrollBar().isFocusable());
                table.setRowSelectionInterval(0, 0);
                Component viewport = scrollPane.getViewport();
                // The press goes straight to the viewport's listeners rather than through the
                // event queue, so the check can follow at once.
                MouseEvent press = new MouseEvent(viewport, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                        10, 150, 1, false, MouseEvent.BUTTON1);
                for (java.awt.event.MouseListener l : viewport.getMouseListeners()) {
                    l.mousePressed(press);
                }
                assertEquals(-1, table.getSelectedRow());
            } finally {
                frame.dispose();
            }

            Icon icon = new ImageIcon(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
            // Stub with two 8-pixel icons and an italic font; the renderer must show one
            // 16-pixel-wide icon and use the object's font.
            IconObject value = new IconObject() {
                public int getObjectIconCount() { return 2; }
                public Icon getObjectIcon(int iconIndex, boolean disabled) { return icon; }
                public Font getObjectFont() { return new Font(Font.DIALOG, Font.ITALIC, 13); }
                public String getObjectToolTipText() { return "tip"; }
                public String getObjectIconToolTipText(int iconIndex) { return "icon"; }
                public String toString() { return "value"; }
            };
            JList<Object> list = new JList<Object>(new Object[] {value});
            JLabel rendered = (JLabel) FListCellRenderer.getSharedInstance()
                    .getListCellRendererComponent(list, value, 0, false, false);
            assertEquals("value", rendered.getText());
            assertEquals(16, rendered.getIcon().getIconWidth());
            assertEquals(Font.ITALIC, rendered.getFont().getStyle());

            FButton button = new FButton("OK", KeyEvent.VK_O);
            assertEquals(KeyEvent.VK_O, button.getMnemonic());
            assertTrue(button.getPreferredSize().width >= button.getFontMetrics(button.getFont()).stringWidth("OK"));
        });
    }

    @Test
    public void statusBarMonitorShowsProgressDrivenFromAnotherThread() throws Exception {
        // The panel is built on the EDT, and the monitor is then called from the test thread to
        // show that such calls reach the display.
        FPanel status = EventQueueUtilities.getValueFromEdt(() -> new FPanel());
        StatusBarMonitor monitor = new StatusBarMonitor(status, status);
        monitor.showStatus("Ready");
        // After setProgress(id, 2) the label reads Step 2 of 4, so {0} is the current value and
        // {1} the maximum.
        Object id = monitor.startProgress("Step {0} of {1}", 4, 0, 4, true, true);
        monitor.setProgress(id, 2);
        assertTrue(monitor.isInProgress(id));
        assertEquals(2, monitor.getProgress(id));
        // Flushes events already queued on the EDT, such as updates posted by the monitor, before
        // the checks.
        EventQueueUtilities.invokeAndWait(() -> { });
        EventQueueUtilities.invokeAndWait(() -> {
            assertEquals(1, children(status, JProgressBar.class).size());
            assertEquals("Step 2 of 4", children(status, JLabel.class).get(0).getText());
        });
        // A second progress takes over the display; updates to the first are kept but not shown
        // until it returns.
        Object urgent = monitor.startProgress("Urgent", 10, 5);
        monitor.setProgress(id, 3);
        monitor.setProgressMessage(id, "Copying {0} of {1}");
        EventQueueUtilities.invokeAndWait(() -> {
            assertEquals("Urgent", children(status, JLabel.class).get(0).getText());
            assertEquals(10, children(status, JProgressBar.class).get(0).getMaximum());
        });
        monitor.setProgressMessage(urgent, null);
        EventQueueUtilities.invokeAndWait(() -> assertEquals(" ", children(status, JLabel.class).get(0).getText()));
        monitor.setProgress(urgent, 4);
        EventQueueUtilities.invokeAndWait(() -> assertEquals(4, children(status, JProgressBar.class).get(0).getValue()));
        // Finishing the newer progress brings back the older one with what it received meanwhile:
        // Copying 3 of 4 at value 3.
        monitor.finishProgress(urgent);
        EventQueueUtilities.invokeAndWait(() -> {
            assertEquals("Copying 3 of 4", children(status, JLabel.class).get(0).getText());
            assertEquals(3, children(status, JProgressBar.class).get(0).getValue());
        });
        monitor.finishProgress(id);
        assertFalse(monitor.isInProgress(id));
        // After the last progress ends the bar is gone and the plain status returns; the latch
        // waits up to five seconds for the EDT to reach this point.
        CountDownLatch latch = new CountDownLatch(1);
        EventQueueUtilities.invokeInEdt(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
        EventQueueUtilities.invokeAndWait(() -> {
            assertEquals(0, children(status, JProgressBar.class).size());
            assertEquals("Ready", children(status, JLabel.class).get(0).getText());
        });
    }

    @Test
    public void uiUtilsSetsUpLookAndFeelAndFonts() {
        EventQueueUtilities.invokeAndWait(() -> {
            // Installing the patches and the Metal look and feel must leave a bold selected radio
            // button font and the library's traversal policy as default.
            UiUtils.installUiPatches();
            UiUtils.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
            assertTrue(UIManager.getFont("RadioButton.selectedFont").isBold());
            assertTrue(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .getDefaultFocusTraversalPolicy() instanceof FLayoutFocusTraversalPolicy);

            // A separate UIDefaults table, not the global one, receives the font update.
            UIDefaults defaults = new UIDefaults();
            FontUIResource base = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);
            defaults.put("Label.font", base);
            defaults.put("TitledBorder.font", base);
            defaults.put("RadioButton.font", base);
            // Requesting 15-point sans serif: existing keys take the new size and family, an
            // absent key such as Tree.font stays absent, and FTitledBorder keys are added, the
            // underline style at 14 points.
            UiUtils.updateFonts(new FontSpec(Font.SANS_SERIF, Font.PLAIN, 15), defaults);
            assertEquals(15, defaults.getFont("Label.font").getSize());
            assertEquals(Font.SANS_SERIF, defaults.getFont("RadioButton.font").getName());
            assertEquals(null, defaults.getFont("Tree.font"));
            assertNotNull(defaults.getFont("FTitledBorder.stylish.font"));
            assertEquals(14, defaults.getFont("FTitledBorder.underline.font").getSize());
        });
    }

    @Test
    public void resourcesComeFromTheCallersBundle() {
        EventQueueUtilities.invokeAndWait(() -> {
            // Text, mnemonic, displayed mnemonic index and tooltip all come from the sales entries
            // of this test class's bundle.
            FButton button = UiResourceUtils.setTextAndMnemonicFromResources(new FButton(), "sales");
            assertEquals("Sales", button.getText());
            assertEquals(KeyEvent.VK_S, button.getMnemonic());
            assertEquals(0, button.getDisplayedMnemonicIndex());
            assertEquals("Sales figures", button.getToolTipText());
            // The label points at the button through labelFor and shows the same mnemonic, so
            // pressing it focuses the button.
            FLabel label = UiResourceUtils.createLabelFromResources(button, "sales");
            assertSame(button, label.getLabelFor());
            assertEquals('S', label.getDisplayedMnemonic());

            assertEquals("Yes", CommonStrings.YES);
            assertEquals('Y', CommonStrings.YES_MNEMONIC);
            assertEquals("Export...", CommonStrings.toMenuItemName("Export"));
        });
    }
}
