/*
 * Builds a custom title bar panel for a frame or dialog. It picks frame or dialog buttons, builds
 * a right-click window menu with restore, minimize, maximize and close, and lets the user drag the
 * window by the bar or double-click it to toggle maximize. Title, activation and window-state
 * events feed back into the buttons' state, the subclass's title and background hooks, and the
 * buttons' layout constraints. Each time the menu is shown, its items are enabled from the
 * window's current state, and every menu action is passed to the FrameOrDialog held by the bar.
 */
package com.telteno.common.awt.titlebar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FrameOrDialog;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class WindowTitleBar extends FPanel {
    private final FrameOrDialog frameOrDialog;
    private final TitleBarButtons buttons;
    private final FPopupMenu popupMenu;
    /**
     * The menu items are field initializers, so they exist before the constructor body calls
     * createWindowMenu, which attaches their listeners.
     */
    private final FMenuItem restoreMenuItem = createMenuItem("restore");
    private final FMenuItem minimizeMenuItem = createMenuItem("minimize");
    private final FMenuItem maximizeMenuItem = createMenuItem("maximize");
    private final FMenuItem closeMenuItem = createMenuItem("close");

    public WindowTitleBar(LayoutManager layout, FrameOrDialog frameOrDialog) {
        super(layout);
        this.frameOrDialog = frameOrDialog;
        // A Frame gets FrameButtons and any other window gets DialogButtons.
        if (frameOrDialog.asWindow() instanceof Frame) {
            buttons = new FrameButtons(frameOrDialog);
        }
        else {
            buttons = new DialogButtons(frameOrDialog);
        }
        // The menu is built before any listener is registered, because the mouse handlers reach
        // popupMenu through showWindowMenu; updateButtonsMargin also adds the buttons to this
        // panel before any event arrives.
        popupMenu = createWindowMenu();
        updateButtonStates();
        updateButtonsMargin();
        buttons.addListeners();
        addWindowListeners();
        addTitleBarListeners();
    }

    /**
     * All three resource lookups come from one name: for "close" it reads the text
     * "windowMenu.close", the mnemonic "windowMenu.close.mnemonic" and the icon
     * "window_menu-close.png".
     */
    private FMenuItem createMenuItem(String itemName) {
        return new FMenuItem(
            ResourceUtils.getResourceString("windowMenu." + itemName),
            UiResourceUtils.getMnemonicFromResources("windowMenu." + itemName + ".mnemonic"),
            ResourceUtils.getResourceIcon("window_menu-" + itemName + ".png"),
            null);
    }

    private FPopupMenu createWindowMenu() {
        closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
        final FPopupMenu menu = new FPopupMenu();
        menu.add(restoreMenuItem);
        menu.add(minimizeMenuItem);
        menu.add(maximizeMenuItem);
        menu.addSeparator();
        menu.add(closeMenuItem);
        restoreMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {frameOrDialog.normalize();}
        });
        minimizeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {frameOrDialog.minimize();}
        });
        maximizeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {frameOrDialog.maximize();}
        });
        closeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {frameOrDialog.requestClosing();}
        });
        // While the menu is open, this dispatcher sees key events before the focused component
        // does. An unconsumed Escape press hides the menu, and returning true stops the event from
        // being dispatched further; every other key passes through untouched.
        final KeyEventDispatcher dispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (!event.isConsumed() && event.getID() == KeyEvent.KEY_PRESSED && event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    menu.setVisible(false);
                    return true;
                }
                else {
                    return false;
                }
            }
        };
        // The dispatcher is registered only while the menu is becoming visible and removed as it
        // hides, so Escape is not swallowed when no menu is open.
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
            }
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
        return menu;
    }

    private void addWindowListeners() {
        // A title change refreshes both the subclass's title rendering and the buttons.
        frameOrDialog.asWindow().addPropertyChangeListener("title", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateTitle();
                updateButtonStates();
            }
        });
        // One adapter serves two registrations: activated, deactivated and opened events arrive
        // through addWindowListener, while windowStateChanged arrives only through
        // addWindowStateListener, so both calls below are needed.
        WindowAdapter windowStateListener = new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                updateButtonStates();
                updateBackground();
            }
            public void windowDeactivated(WindowEvent e) {
                updateButtonStates();
                updateBackground();
            }
            // Maximizing or restoring changes the last value passed in updateButtonsMargin, so the
            // constraints are applied again here.
            public void windowStateChanged(WindowEvent e) {
                updateButtonStates();
                updateButtonsMargin();
            }
            @Override
            public void windowOpened(WindowEvent e) {
                updateButtonsMargin();
            }
        };
        frameOrDialog.asWindow().addWindowListener(windowStateListener);
        frameOrDialog.asWindow().addWindowStateListener(windowStateListener);
    }

    private void addTitleBarListeners() {
        // Moves the window by the mouse's change in screen coordinates. Screen coordinates are
        // used because the bar moves with the window, so coordinates relative to the bar would
        // barely change during a drag.
        MouseInputAdapter windowMover = new MouseInputAdapter() {
            private boolean movingWindow = false;
            private int mouseX;
            private int mouseY;
            private int windowX;
            private int windowY;

            @Override
            public void mousePressed(MouseEvent e) {
                // A press on a maximized window starts no drag, so dragging a maximized window
                // does nothing.
                if (!frameOrDialog.isMaximized()) {
                    movingWindow = true;
                    mouseX = e.getXOnScreen();
                    mouseY = e.getYOnScreen();
                    windowX = frameOrDialog.asWindow().getX();
                    windowY = frameOrDialog.asWindow().getY();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                movingWindow = false;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (movingWindow) {
                    Window window = frameOrDialog.asWindow();
                    // Example: pressed at screen (100, 50) with the window at (10, 20), a drag to
                    // (105, 48) moves the window to (15, 18), and (105, 48) becomes the anchor for
                    // the next drag event.
                    windowX += e.getXOnScreen() - mouseX;
                    windowY += e.getYOnScreen() - mouseY;
                    window.setLocation(windowX, windowY);
                    mouseX = e.getXOnScreen();
                    mouseY = e.getYOnScreen();
                }
            }
        };
        addMouseListener(windowMover);
        addMouseMotionListener(windowMover);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click count above one toggles, so a double click switches between maximized
                // and normal, and a triple click toggles on both its second and third click.
                if (frameOrDialog.isMaximizable() && e.getClickCount() > 1) {
                    if (frameOrDialog.isMaximized()) {
                        frameOrDialog.normalize();
                    }
                    else {
                        frameOrDialog.maximize();
                    }
                }
            }
            @Override
            public void mousePressed(MouseEvent event) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which of the two events reports it.
                if (event.isPopupTrigger()) {
                    showWindowMenu(WindowTitleBar.this, event.getX(), event.getY());
                }
            }
            @Override
            public void mouseReleased(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    showWindowMenu(WindowTitleBar.this, event.getX(), event.getY());
                }
            }
        });
    }

    /**
     * Enablement is recomputed on every show from the current state; for example, a maximized
     * window gets restore enabled and maximize disabled. x and y are relative to invoker.
     */
    protected void showWindowMenu(JComponent invoker, int x, int y) {
        restoreMenuItem.setEnabled(frameOrDialog.isMinimized() || frameOrDialog.isMaximized());
        minimizeMenuItem.setEnabled(frameOrDialog.isMinimizable() && !frameOrDialog.isMinimized());
        maximizeMenuItem.setEnabled(frameOrDialog.isMaximizable() && !frameOrDialog.isMaximized());
        closeMenuItem.setEnabled(frameOrDialog.isClosable());
        popupMenu.show(invoker, x, y);
    }

    protected void hideWindowMenu() {
        popupMenu.setVisible(false);
    }

    protected abstract void updateTitle();

    protected abstract void updateBackground();

    private void updateButtonStates() {
        buttons.updateState();
    }

    /**
     * Adding a component that is already a child first removes it, so each call replaces the
     * buttons' constraints rather than adding a second copy. Only the last value depends on state:
     * 0 while maximized and 7 otherwise.
     */
    private void updateButtonsMargin() {
        add(
            buttons,
            FGridBagLayout.getSharedConstraints(
                2, 0, 1, 1,
                0.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHEAST,
                FGridBagConstraints.Fill.GB_NONE,
                0, 8, 0, frameOrDialog.isMaximized() ? 0 : 7));
    }

    protected FrameOrDialog getFrameOrDialog() {
        return frameOrDialog;
    }

    /**
     * The x position is in this panel's coordinate space.
     */
    public int getButtonsX() {
        return buttons.getX();
    }
}
