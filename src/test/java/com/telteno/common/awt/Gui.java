/*
 * Helpers that let a test thread drive Swing. startLater queues a call that may block, such as
 * showing a modal dialog, on the event thread. window then polls until the dialog it opens is
 * showing, click or clickLater press that dialog's buttons, and await collects the queued call's
 * outcome. Lookups walk the component tree recursively through all, and flush drains queued events
 * so later checks see their effects. TablesTest calls disposeWindows after each test because these
 * helpers leave frames and dialogs open.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

/**
 * Test support: starts modal windows, waits for them, and finds their parts.
 */
final class Gui {

    /**
     * Runs a blocking call on the event thread later; its result or failure lands in the reference.
     */
    static <T> AtomicReference<Object> startLater(Callable<T> call) {
        // The string "pending" means "not finished yet"; await polls until it is replaced by the
        // call's value or by whatever the call threw.
        AtomicReference<Object> result = new AtomicReference<Object>("pending");
        EventQueue.invokeLater(() -> {
            try {
                result.set(call.call());
            } catch (Throwable t) {
                // Catching Throwable, AssertionError included, stores failures raised on the event
                // thread here, so the waiting test can see them.
                result.set(t);
            }
        });
        return result;
    }

    /**
     * Waits until the result is in.
     */
    static Object await(AtomicReference<Object> result) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds. On timeout it returns
        // "pending" instead of throwing, so a caller comparing against an expected value fails
        // there.
        for (int i = 0; i < 200 && "pending".equals(result.get()); i++) {
            Thread.sleep(50);
        }
        // Runs any events the finished call queued before the result is handed back.
        flush();
        return result.get();
    }

    /**
     * Waits for a showing window that matches.
     */
    static <W extends Window> W window(Class<W> type, Predicate<W> matches) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // The window list is read on the event thread, and the first showing window of the
            // type that passes the predicate wins; null means none yet.
            W found = EventQueueUtilities.getValueFromEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing() && matches.test(type.cast(w))) {
                        return type.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                flush();
                return found;
            }
            Thread.sleep(50);
        }
        // Reached after about 10 seconds of polling with no match.
        throw new AssertionError("No window " + type.getSimpleName());
    }

    static void disposeWindows() {
        EventQueueUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * A shown frame at (100, 100), 600 by 500, to own dialogs.
     */
    static javax.swing.JFrame parent() {
        return EventQueueUtilities.getValueFromEdt(() -> {
            javax.swing.JFrame frame = new javax.swing.JFrame("parent");
            frame.setBounds(100, 100, 600, 500);
            frame.setVisible(true);
            return frame;
        });
    }

    /**
     * An empty task run through invokeAndWait returns only after every event queued before it has
     * been processed.
     */
    static void flush() {
        EventQueueUtilities.invokeAndWait(() -> { });
    }

    /**
     * Depth-first with each root before its children, so the list follows tree order; a root that
     * is not a Container yields at most itself.
     */
    static <T> List<T> all(Component root, Class<T> type) {
        List<T> result = new ArrayList<T>();
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                result.addAll(all(c, type));
            }
        }
        return result;
    }

    static AbstractButton button(Component root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            // A button matches by its visible text or by its component name, and the first match
            // in tree order is returned.
            if (text.equals(b.getText()) || text.equals(b.getName())) {
                return b;
            }
        }
        throw new AssertionError("No button " + text);
    }

    static void click(Component root, String text) {
        // invokeAndWait returns only after doClick does, so a button that opens a modal window
        // would hold this call until the window closes; clickLater is for that case.
        EventQueueUtilities.invokeAndWait(() -> button(root, text).doClick());
    }

    /**
     * Clicks without waiting, for a button that opens a modal window.
     */
    static AtomicReference<Object> clickLater(Component root, String text) {
        return startLater(() -> {
            button(root, text).doClick();
            return "clicked";
        });
    }

    private Gui() { }
}
