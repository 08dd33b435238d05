/*
 * Builds an undecorated frame whose title bar, border and resize handles come from
 * WindowDecorator, which runs inside frameInit while JFrame's constructor is still executing, so
 * before this class's constructor body. The frame never closes by itself: the close box and
 * requestClosing both send WINDOW_CLOSING, and only the listener added for disposeOnClosing acts
 * on it. The window-state methods read and write the extended state bits.
 */
package com.telteno.common.awt;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;

import com.telteno.common.awt.titlebar.SimpleWindowTitleBar;
import com.telteno.common.awt.titlebar.WindowTitleBar;

/**
 * The frame counterpart of {@link FDialog}: undecorated, with the library's title bar, border and
 * resize handles. It has no ESC handler of its own.
 */
public class FFrame extends JFrame implements FrameOrDialog {

    static {
        // Runs once when the class is loaded, so the patches are in place before the first frame
        // is built.
        UiUtils.installUiPatches();
    }

    private boolean resizing;
    private DefaultButtonListener defaultButtonListener;

    /**
     * @param disposeOnClosing whether closing disposes the frame
     */
    public FFrame(String title, boolean disposeOnClosing) {
        super(title);
        // Without this listener WINDOW_CLOSING does nothing, because frameInit has set
        // DO_NOTHING_ON_CLOSE.
        if (disposeOnClosing) {
            addWindowListener(WindowCloser.getInstance());
        }
    }

    @Override
    protected void frameInit() {
        super.frameInit();
        // Leaves every close decision to WindowCloser, where a Closable window can still refuse.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        WindowDecorator.INSTANCE.decorate(this);
    }

    @Override
    protected JRootPane createRootPane() {
        // getRootPane casts to FRootPane, which only holds because of this override.
        return new FRootPane();
    }

    @Override
    public FRootPane getRootPane() {
        return (FRootPane) super.getRootPane();
    }

    public WindowTitleBar createWindowTitleBar() {
        return new SimpleWindowTitleBar(this);
    }

    public Window asWindow() {
        return this;
    }

    public void requestClosing() {
        WindowCloser.requestClosing(this);
    }

    /**
     * Sets the root pane's default button and keeps it there when the frame is disposed and
     * shown again.
     */
    public final void setDefaultButton(JButton defaultButton) {
        // The listener is created and registered once; later calls only replace the remembered
        // button.
        if (defaultButtonListener == null) {
            defaultButtonListener = new DefaultButtonListener(getRootPane());
            getRootPane().addPropertyChangeListener("defaultButton", defaultButtonListener);
        }
        // Updating the remembered button first matters for null: the resulting change to null then
        // finds nothing to restore.
        defaultButtonListener.defaultButton = defaultButton;
        getRootPane().setDefaultButton(defaultButton);
    }

    public void setResizing(boolean b) {
        if (resizing != b) {
            resizing = b;
            // The guard keeps repeated calls with the same value from firing events.
            firePropertyChange("resizing", !b, b);
        }
    }

    public boolean isResizing() {
        return resizing;
    }

    public boolean isClosable() {
        return true;
    }

    public void minimize() {
        setExtendedState(ICONIFIED);
    }

    public boolean isMinimizable() {
        return true;
    }

    public boolean isMinimized() {
        // Tests only the ICONIFIED bit, so a frame that is both maximized and iconified counts as
        // minimized.
        return (getExtendedState() & ICONIFIED) != 0;
    }

    public void maximize() {
        setExtendedState(MAXIMIZED_BOTH);
    }

    public void normalize() {
        setExtendedState(NORMAL);
    }

    public boolean isMaximizable() {
        return isResizable();
    }

    public boolean isMaximized() {
        // Both bits must be set; a state with only MAXIMIZED_HORIZ returns false.
        return (getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH;
    }
}
