/*
 * Checks that EventQueueUtilities runs code on the event dispatch thread. invokeAndWait and
 * getValueFromEdt wait and give back the result, invokeInEdt runs later and is awaited by a latch
 * for up to five seconds, and a checked exception thrown inside getValueFromEdt comes out as a
 * RuntimeException.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class EventQueueUtilitiesTest {

    @Test
    public void runsOnTheEventThreadAndGivesTheValueBack() throws Exception {
        AtomicBoolean ranOnEdt = new AtomicBoolean();
        EventQueueUtilities.invokeAndWait(() -> ranOnEdt.set(EventQueue.isDispatchThread()));
        assertTrue(ranOnEdt.get());

        assertEquals("edt", EventQueueUtilities.getValueFromEdt(
                () -> EventQueue.isDispatchThread() ? "edt" : "other"));

        CountDownLatch latch = new CountDownLatch(1);
        // The latch counts down only if the runnable ran on the event thread, so a timeout fails
        // both cases.
        EventQueueUtilities.invokeInEdt(() -> {
            if (EventQueue.isDispatchThread()) {
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test(expected = RuntimeException.class)
    public void exceptionOfTheCallableComesOutUnchecked() {
        EventQueueUtilities.getValueFromEdt(() -> {
            throw new java.io.IOException("fails");
        });
    }
}
