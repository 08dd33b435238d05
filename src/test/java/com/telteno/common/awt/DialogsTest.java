/*
 * Checks FDialog and FFrame window behaviour: modality, centring on the parent, the default
 * button, closing by Escape, requestClosing or the title bar, and the drawn title bar's dragging,
 * resizing, window menu, maximize, minimize and rounded corners. pressKey and awaitHidden poll a
 * window's state on the event thread for up to 100 tries of 50 ms, about five seconds.
 * DialogContentsTest also uses pressKey. Window reads and actions run on the event dispatch thread
 * through EventQueueUtilities, while modal showing runs through Gui.startLater.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.telteno.common.awt.titlebar.WindowTitleBar;

public class DialogsTest {

    @After
    public void disposeWindows() {
        Gui.disposeWindows();
    }

    /**
     * Types a key into the window once it is active, as a user does.
     */
    static void pressKey(Window window, int keyCode) throws Exception {
        // Polls isActive up to 100 times at 50 ms, about five seconds, because Robot keys go to
        // the focused window. If the window never turns active, the key is still pressed.
        for (int i = 0; i < 100 && !EventQueueUtilities.getValueFromEdt(window::isActive); i++) {
            Thread.sleep(50);
        }
        java.awt.Robot robot = new java.awt.Robot();
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        // Waits until the event queue has handled the generated key events before the caller
        // checks their effect.
        robot.waitForIdle();
    }

    static void awaitHidden(Window window) throws InterruptedException {
        // Uses the same five-second poll as pressKey, but fails the test if the window is still
        // showing at the end.
        for (int i = 0; i < 100 && EventQueueUtilities.getValueFromEdt(window::isShowing); i++) {
            Thread.sleep(50);
        }
        assertFalse(EventQueueUtilities.getValueFromEdt(window::isShowing));
    }

    @Test
    public void dialogIsModalCentredClosesAndKeepsItsDefaultButton() throws Exception {
        JFrame parent = Gui.parent();
        AtomicInteger defaultPressed = new AtomicInteger();
        FDialog dialog = EventQueueUtilities.getValueFromEdt(() -> {
            FDialog d = new FDialog("test", parent, "Title");
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> defaultPressed.incrementAndGet());
            d.getContentPane().add(ok);
            d.setDefaultButton(ok);
            d.setSize(200, 100);
            return d;
        });
        assertTrue(dialog.isModal());
        // The dialog is shown twice so centring and the default button are checked on a second
        // showing as well. The first showing closes by Escape, the second by requestClosing.
        for (int showing = 0; showing < 2; showing++) {
            AtomicReference<Object> shown = Gui.startLater(() -> { dialog.setVisible(true); return "closed"; });
            Gui.window(FDialog.class, d -> d == dialog);
            Rectangle bounds = EventQueueUtilities.getValueFromEdt(dialog::getBounds);
            // The expected origin is 100 + (600 - 200) / 2 = 300 and 100 + (500 - 100) / 2 = 300.
            // These numbers centre the 200 by 100 dialog inside a 600 by 500 area at (100, 100),
            // taken as the parent's bounds.
            assertEquals(100 + (600 - 200) / 2, bounds.x);
            assertEquals(100 + (500 - 100) / 2, bounds.y);
            EventQueueUtilities.invokeAndWait(() -> dialog.getRootPane().getDefaultButton().doClick());
            // Each click of the default button increments the counter once, so after showing n it
            // reads n + 1.
            assertEquals(showing + 1, defaultPressed.get());
            if (showing == 0) {
                pressKey(dialog, KeyEvent.VK_ESCAPE);
            } else {
                EventQueueUtilities.invokeAndWait(dialog::requestClosing);
            }
            assertEquals("closed", Gui.await(shown));
            awaitHidden(dialog);
        }
    }

    @Test
    public void windowChromeFollowsTheTitleMovesAndOffersTheWindowMenu() throws Exception {
        FFrame frame = EventQueueUtilities.getValueFromEdt(() -> {
            FFrame f = new FFrame("First", true);
            f.setResizable(true);
            f.getContentPane().add(new JLabel("content"));
            f.setBounds(50, 50, 400, 300);
            f.setVisible(true);
            return f;
        });
        Gui.flush();
        EventQueueUtilities.invokeAndWait(() -> {
            // Built with true, the frame must be undecorated, with a title bar in the root pane
            // whose label follows setTitle.
            assertTrue(frame.isUndecorated());
            WindowTitleBar titleBar = frame.getRootPane().getWindowTitleBar();
            assertNotNull(Gui.all(titleBar, JLabel.class).stream().filter(l -> "First".equals(l.getText())).findAny().orElse(null));
            frame.setTitle("Second");
            assertNotNull(Gui.all(titleBar, JLabel.class).stream().filter(l -> "Second".equals(l.getText())).findAny().orElse(null));

            Point start = frame.getLocation();
            Point onScreen = titleBar.getLocationOnScreen();
            // The press at (5, 5) and the drag to (25, 15) move the pointer by (20, 10), and the
            // frame must move by the same amount.
            titleBar.dispatchEvent(new MouseEvent(titleBar, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                    5, 5, onScreen.x + 5, onScreen.y + 5, 1, false, MouseEvent.BUTTON1));
            titleBar.dispatchEvent(new MouseEvent(titleBar, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                    25, 15, onScreen.x + 25, onScreen.y + 15, 1, false, MouseEvent.BUTTON1));
            assertEquals(new Point(start.x + 20, start.y + 10), frame.getLocation());

            // The corner grip is found by its south-east resize cursor and the bottom edge by its
            // south cursor. The bottom edge must reach the frame's lower border.
            javax.swing.JComponent grip = Gui.all(frame.getRootPane(), javax.swing.JComponent.class).stream()
                    .filter(c -> c.getCursor().getType() == java.awt.Cursor.SE_RESIZE_CURSOR).findFirst().get();
            assertTrue(grip.isVisible());
            javax.swing.JComponent bottom = Gui.all(frame.getRootPane(), javax.swing.JComponent.class).stream()
                    .filter(c -> c.getCursor().getType() == java.awt.Cursor.S_RESIZE_CURSOR).findFirst().get();
            assertEquals(frame.getHeight(), bottom.getY() + bottom.getHeight());
            java.awt.Dimension size = frame.getSize();
            Point gripOnScreen = grip.getLocationOnScreen();
            grip.dispatchEvent(new MouseEvent(grip, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                    2, 2, gripOnScreen.x + 2, gripOnScreen.y + 2, 1, false, MouseEvent.BUTTON1));
            grip.dispatchEvent(new MouseEvent(grip, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                    32, 22, gripOnScreen.x + 32, gripOnScreen.y + 22, 1, false, MouseEvent.BUTTON1));
            // Dragging the grip from (2, 2) to (32, 22) must grow the frame by 30 by 20.
            assertEquals(new java.awt.Dimension(size.width + 30, size.height + 20), frame.getSize());

            // A right-button press flagged as a popup trigger on the title bar must open the
            // window menu.
            titleBar.dispatchEvent(new MouseEvent(titleBar, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK,
                    5, 5, onScreen.x + 5, onScreen.y + 5, 1, true, MouseEvent.BUTTON3));
            // The menu is looked for first as a popup in the layered pane; otherwise it is taken
            // from the first element of the menu selection path.
            JPopupMenu menu = Gui.all(frame.getLayeredPane(), JPopupMenu.class).stream().findFirst()
                    .orElseGet(() -> (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class,
                            javax.swing.MenuSelectionManager.defaultManager().getSelectedPath().length > 0
                                    ? javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent()
                                    : null));
            assertNotNull(menu);
            JMenuItem[] items = Gui.all(menu, JMenuItem.class).toArray(new JMenuItem[0]);
            assertEquals("Restore Minimize Maximize Close", items[0].getText() + " " + items[1].getText() + " "
                    + items[2].getText() + " " + items[3].getText());
            // Restore is disabled while the frame is in its normal state; Minimize, Maximize and
            // Close are enabled.
            assertFalse(items[0].isEnabled());
            assertTrue(items[1].isEnabled());
            assertTrue(items[2].isEnabled());
            assertTrue(items[3].isEnabled());
            menu.setVisible(false);

            assertTrue(Gui.button(titleBar, "maximize").isEnabled());
            // Without a window manager, X cannot maximize.
            if (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH)) {
                Gui.button(titleBar, "maximize").doClick();
                assertTrue(frame.isMaximized());
                Gui.button(titleBar, "maximize").doClick();
                assertFalse(frame.isMaximized());
            }
            Gui.button(titleBar, "minimize").doClick();
            assertEquals(Frame.ICONIFIED, frame.getExtendedState() & Frame.ICONIFIED);
            frame.normalize();
        });

        // A modeless FDialog built with its own title bar must offer a single title bar button,
        // which is pressed below as close.
        FDialog dialog = EventQueueUtilities.getValueFromEdt(() -> new FDialog("d", frame, "Dialog", true,
                Dialog.ModalityType.MODELESS));
        EventQueueUtilities.invokeAndWait(() -> {
            WindowTitleBar titleBar = dialog.getRootPane().getWindowTitleBar();
            assertEquals(1, Gui.all(titleBar, JButton.class).size());
            dialog.setSize(100, 100);
            dialog.setVisible(true);
        });
        Gui.flush();
        EventQueueUtilities.invokeAndWait(() -> {
            // Rounded corners where the display supports shaped windows.
            if (dialog.getShape() != null) {
                // A shaped dialog must cut away the corner point (0.5, 0.5) but keep its centre at
                // (50, 50).
                assertFalse(dialog.getShape().contains(0.5, 0.5));
                assertTrue(dialog.getShape().contains(50, 50));
            }
            Gui.button(dialog.getRootPane().getWindowTitleBar(), "close").doClick();
            // The title bar's close button must dispose the dialog and then the frame, leaving
            // neither displayable.
            assertFalse(dialog.isDisplayable());
            Gui.button(frame.getRootPane().getWindowTitleBar(), "close").doClick();
            assertFalse(frame.isDisplayable());
        });
    }
}
