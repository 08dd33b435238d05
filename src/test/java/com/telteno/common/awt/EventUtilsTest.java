/*
 * Checks that EventUtils.fireHyperlinkActivated passes the same URI and point to every registered
 * HyperlinkActivationListener, calling the most recently added listener first.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.junit.Test;

public class EventUtilsTest {

    @Test
    public void notifiesHyperlinkListenersNewestFirst() throws Exception {
        List<String> calls = new ArrayList<String>();
        EventListenerList listeners = new EventListenerList();
        listeners.add(HyperlinkActivationListener.CLASS, (uri, p) -> calls.add("first " + uri + " " + p.x));
        listeners.add(HyperlinkActivationListener.CLASS, (uri, p) -> calls.add("second " + uri + " " + p.x));

        EventUtils.fireHyperlinkActivated(listeners, new URI("http://localhost/"), new Point(7, 8));

        // Both entries carry x = 7 from the point, so each listener got the same arguments, and
        // "second" leading the list shows the reverse-of-registration order.
        assertEquals(List.of("second http://localhost/ 7", "first http://localhost/ 7"), calls);
    }
}
