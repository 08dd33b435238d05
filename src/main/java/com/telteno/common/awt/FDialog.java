/*
 * A JDialog subclass that closes on ESC while active, positions itself on every show, reports that
 * it cannot be minimized or maximized, and keeps a chosen default button. dialogInit builds the
 * ESC post-processor, tracks popup-layer children and decorates the window; show registers the ESC
 * handler with the keyboard focus manager and hide removes it, so it is live only while the dialog
 * is shown. setRootPane moves one property-change listener on "defaultButton" to each new root
 * pane and hands it the stored default button. pack runs inside a privileged block.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.SimpleWindowTitleBar;
import com.telteno.common.awt.titlebar.WindowTitleBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A JDialog extension.
 * <p/>
 * <ul>
 * <li>Supports reusing the same instance by calling
 * pack() and show() multiple times - center location is recalculated on every show()</li>
 * <li>Allows specifying the default button</li>
 * <li>Disposes on close</li>
 * <li>Supports closing on ESC</li>
 * <li>Supports setting the initially focused component</li>
 * <li>Does not support minimizing and maximising</li>
 * <li>Centers itself in parent window</li>
 * </ul>
 */
public class FDialog extends JDialog implements FrameOrDialog {

  static {
    UiUtils.installUiPatches();
  }

  /**
   * Read only by show(); when false, show keeps the current location but still clamps it to the
   * screen.
   */
  private boolean centerInParent = true;

  /**
   * Returns true if the window will be located in the center of its owner
   */
  public final boolean getCenterInParent() {
    return centerInParent;
  }

  /**
   * Sets whether the window will be located in the center of its owner.
   */
  public final void setCenterInParent(boolean center) {
    centerInParent = center;
  }

  /**
   * Holds the last JComponent added to the layered pane's POPUP_LAYER; cleared when that child is
   * removed or the dialog is hidden.
   */
  private Component comboboxPopup = null;

  private JButton defaultButton = null;
  private Component initiallyFocusedComponent = null;

  public FDialog(String name, Component parent) {
    this(name, parent, null);
  }

  public FDialog(String name, Component parent, String title) {
    this(name, parent, title, true);
  }

  public FDialog(String name, Component parent, String title, boolean disposeOnClosing) {
    this(name, parent, title, disposeOnClosing, ModalityType.APPLICATION_MODAL);
  }

  public FDialog(String name, Component parent, String title, boolean disposeOnClosing, ModalityType modalityType) {
    // The owner is the window returned for parent, not parent itself.
    super(UiUtils.getNonBlockedWindowForComponent(parent), title, modalityType);
    setName(name);
    // Without this listener the close box does nothing, because dialogInit sets
    // DO_NOTHING_ON_CLOSE.
    if (disposeOnClosing) {
      addWindowListener(WindowCloser.getInstance());
    }
  }

  private boolean resizing = false;
  public void setResizing(boolean b) {
    if (resizing != b) {
      boolean old = resizing;
      resizing = b;
      // Fired only on a real change, so listeners always see differing old and new values.
      firePropertyChange("resizing", old, b);
    }
  }

  public boolean isResizing() {
    return resizing;
  }

  private boolean closable = true;
  public void setClosable(boolean closable) {
    if (this.closable != closable) {
      boolean old = this.closable;
      this.closable = closable;
      firePropertyChange("closable", old, closable);
    }
  }

  public boolean isClosable() {
    return closable;
  }

  protected void dialogInit() {
    super.dialogInit();
    setResizable(false);
    setBackground(UIManager.getColor("Panel.background"));
    // Closing goes through the listener added in the constructor or through requestClosing instead
    // of Swing's own close handling.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    installComboboxPopupPatch();


    // The post-processor is global to the focus manager, so it checks isActive to act only for
    // this dialog; returning true marks the ESC press as handled. Only unconsumed KEY_PRESSED
    // events are taken.
    escHandler = new KeyEventPostProcessor() {
      public boolean postProcessKeyEvent(KeyEvent e) {
        if (!e.isConsumed() && e.getID() == KeyEvent.KEY_PRESSED) {
          if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            if (isActive()) {
              requestClosing();
              return true;
            }
          }
        }
        return false;
      }
    };

    WindowDecorator.INSTANCE.decorate(this);
  }

  public void setRootPaneCheckingEnabled(boolean enabled) {
    super.setRootPaneCheckingEnabled(enabled);
  }

  public WindowTitleBar createWindowTitleBar() {
    return new SimpleWindowTitleBar(this);
  }

  public void addNotify() {
    Container contentPane = getContentPane();
    // Opacity is read before super.addNotify and written back after it, so any change made to the
    // content pane while the native window is set up is undone.
    boolean contentPaneOpaque = contentPane != null &&
                                contentPane.isOpaque();
    super.addNotify();
    if (contentPane instanceof JComponent) {
      ((JComponent)contentPane).setOpaque(contentPaneOpaque);
    }
  }

  /**
   * Called while the JDialog constructor runs, so getRootPane can always cast to FRootPane.
   */
  protected JRootPane createRootPane() {
    return new FRootPane();
  }

  public FRootPane getRootPane() {
    return (FRootPane)super.getRootPane();
  }

  public Window asWindow() {
    return this;
  }

  /**
   * Has no initializer, so the value dialogInit sets during the superclass constructor is not
   * reset afterwards.
   */
  private KeyEventPostProcessor escHandler;

  public void minimize() { }

  public boolean isMinimizable() {
    return false;
  }

  public boolean isMinimized() {
    return false;
  }

  public void maximize() { }

  public void normalize() { }

  public boolean isMaximizable() {
    return false;
  }

  public boolean isMaximized() {
    return false;
  }

  public void requestClosing() {
    WindowCloser.requestClosing(this);
  }

  private void installComboboxPopupPatch() {
    getLayeredPane().addContainerListener(new ContainerListener() {
      public void componentAdded(ContainerEvent e) {
        Component child = e.getChild();
        if (child instanceof JComponent) {
          if (JLayeredPane.getLayer((JComponent)child) ==
              JLayeredPane.POPUP_LAYER.intValue()) {
            comboboxPopup = child;
          }
        }
      }

      public void componentRemoved(ContainerEvent e) {
        if (e.getChild() == comboboxPopup) {
          comboboxPopup = null;
        }
      }
    });

    addComponentListener(new ComponentAdapter() {
      public void componentHidden(ComponentEvent e) {
        if (comboboxPopup != null) {
          // hide combobox popup, if there's one present
          comboboxPopup.setVisible(false);
          comboboxPopup = null;
        }
      }
    });
  }

  public void pack() { // packs in a privileged block
    try {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
        public Object run() {
          FDialog.super.pack();
          return null;
        }
      });
    } catch (PrivilegedActionException e) {
      // Only a RuntimeException is rethrown; the action itself declares no checked exception.
      Exception ex = e.getException();
      if (ex instanceof RuntimeException) {
        throw (RuntimeException)ex;
      }
    }
  }

  /**
   * Positions the dialog (centered in its parent if requested) and
   * installs the ESC handler before showing.
   * Overrides Component#show()
   */
  public void show() {

    Dimension scr = getToolkit().getScreenSize();
    Rectangle me = getBounds();

    int x = me.x;
    int y = me.y;
    // Example: parent at (100, 50) sized 800x600 and dialog 300x200 give x = 100 + 250 = 350 and y
    // = 50 + 200 = 250.
    if (centerInParent) {
      if (getParent().isShowing()) {
        Rectangle rc = getParent().getBounds();
        x = rc.x + (rc.width - me.width) / 2;
        y = rc.y + (rc.height - me.height) / 2;
      }
      else {
        // Centers on the screen when the parent is not showing.
        Dimension ss = getToolkit().getScreenSize();
        x = (ss.width - me.width) / 2;
        y = (ss.height - me.height) / 2;
      }
    }

    // Clamped after centering; the right and bottom checks run last, so a dialog larger than the
    // screen ends with a negative coordinate, e.g. width 1200 on a 1024-wide screen gives x =
    // -176.
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    if (x + me.width > scr.width) x = scr.width - me.width;
    if (y + me.height > scr.height) y = scr.height - me.height;

    setLocation(x, y);

    // Registered on every show and removed in hide, so ESC is watched only while the dialog is
    // visible. A show of a visible dialog removes it first, so it is registered only once.
    KeyboardFocusManager.getCurrentKeyboardFocusManager()
      .removeKeyEventPostProcessor(escHandler);
    KeyboardFocusManager.getCurrentKeyboardFocusManager()
      .addKeyEventPostProcessor(escHandler);

    super.show();
  }

  public void hide() {

    KeyboardFocusManager.getCurrentKeyboardFocusManager()
      .removeKeyEventPostProcessor(escHandler);

    super.hide();
  }

  protected void setRootPane(JRootPane newRootPane) {

    // rootPane is JDialog's protected field; setRootPane also runs during construction from
    // dialogInit.
    JRootPane oldRootPane = rootPane;

    if (oldRootPane != null && defaultButtonListener != null) {
      oldRootPane.removePropertyChangeListener("defaultButton", defaultButtonListener);
    }

    super.setRootPane(newRootPane);

    // One listener is created and reused; it is taken off the old root pane above and attached
    // here with the current default button.
    if (newRootPane != null) {
      if (defaultButtonListener == null) {
        defaultButtonListener = new DefaultButtonListener(newRootPane);
      }
      defaultButtonListener.defaultButton = defaultButton;
      newRootPane.addPropertyChangeListener("defaultButton", defaultButtonListener);
    }
  }

  /**
   * No initializer, so a listener created while the superclass constructor sets the root pane
   * survives.
   */
  private DefaultButtonListener defaultButtonListener;

  /**
   * Stored in the field and in the listener before being applied, so the listener sees the new
   * button when the root pane fires its "defaultButton" change.
   */
  public final void setDefaultButton(JButton defaultButton) {
    this.defaultButton = defaultButton;

    if (defaultButtonListener != null) {
      defaultButtonListener.defaultButton = defaultButton;
    }

    getRootPane().setDefaultButton(defaultButton);
  }

  public final JButton getDefaultButton() {
    return defaultButton;
  }

  public void setInitiallyFocusedComponent(Component initiallyFocusedComponent) {
    this.initiallyFocusedComponent = initiallyFocusedComponent;
  }

  public Component getInitiallyFocusedComponent() {
    return initiallyFocusedComponent;
  }
}
