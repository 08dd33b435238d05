package com.telteno.common.awt;

import java.awt.Window;

import com.telteno.common.awt.titlebar.WindowTitleBar;

/**
 * A window decorated by the library: {@link FDialog} or {@link FFrame}. Implementations are
 * RootPaneContainers with an {@link FRootPane}.
 */
public interface FrameOrDialog {

    Window asWindow();

    FRootPane getRootPane();

    /**
     * Creates the title bar; called while the window is initialised.
     */
    WindowTitleBar createWindowTitleBar();

    void setUndecorated(boolean undecorated);

    boolean isResizable();

    /**
     * Tells whether a drag-resize is in progress.
     */
    void setResizing(boolean resizing);

    boolean isResizing();

    boolean isMaximizable();

    boolean isMaximized();

    void maximize();

    boolean isMinimizable();

    boolean isMinimized();

    void minimize();

    /**
     * Restores the window from minimized or maximized.
     */
    void normalize();

    boolean isClosable();

    /**
     * Closes the window the same way as ESC and the Close item do.
     */
    void requestClosing();
}
