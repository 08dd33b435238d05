package com.telteno.common.awt;

import com.telteno.common.util.RunnableCallableAdapter;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

/**
 * Several utilities that help managing the GUI events.
 */
public final class EventQueueUtilities {

    /**
     * Runs the specified Runnable on the {@code EventQueue}
     * and waits for it to finish.
     * If called from the {@code EventQueue} thread
     * the runnable will be invoked immediately to preserve synchronicity
     *
     * @param runnable The Runnable whose {@code run} method should
     *        be executed synchronously on the {@code EventQueue}
     */
    public static void invokeAndWait(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            // Runs directly on the dispatch thread, because EventQueue.invokeAndWait throws an
            // Error when called from that thread.
            runnable.run();
        } else {
            try {
                EventQueue.invokeAndWait(runnable);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns normally, although the runnable may not
                // have finished.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                // An exception thrown by the runnable arrives wrapped in InvocationTargetException
                // and is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the specified Runnable on the {@code EventQueue}.
     * If called from the {@code EventQueue} thread
     * the runnable will be invoked immediately, otherwise
     * it is posted to the {@code EventQueue} without waiting.
     *
     * @param runnable The Runnable whose {@code run} method should
     *        be executed on the {@code EventQueue}
     */
    public static void invokeInEdt(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }

    /**
     * A convenience run-and-get method which delegates implementation to {@link #invokeAndWait(Runnable)}.
     */
    public static <V> V getValueFromEdt(Callable<V> callable) {

        RunnableCallableAdapter<V> adapter = new RunnableCallableAdapter<V>(callable);
        invokeAndWait(adapter);
        // If the wait was interrupted, the callable may not have run yet when the result is read.
        return adapter.getResult();
    }

    private EventQueueUtilities() { }
}
