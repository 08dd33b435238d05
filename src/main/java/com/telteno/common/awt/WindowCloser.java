package com.telteno.common.awt;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Closes windows: the shared listener disposes a closing window unless it is a {@link Closable}
 * that refuses.
 */
class WindowCloser extends WindowAdapter {

    private static final WindowCloser INSTANCE = new WindowCloser();

    static WindowListener getInstance() {
        return INSTANCE;
    }

    /**
     * Sends WINDOW_CLOSING to all the window's listeners, as the window's close box does.
     */
    static void requestClosing(Window window) {
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    }

    @Override
    public void windowClosing(WindowEvent e) {
        Window window = e.getWindow();
        if (!(window instanceof Closable) || ((Closable) window).canClose()) {
            window.dispose();
        }
    }

    private WindowCloser() { }
}
