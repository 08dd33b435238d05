/*
 * Delivers hyperlink activations to the HyperlinkActivationListener entries of a Swing
 * EventListenerList. The source is either a HyperlinkEvent or a URI with an optional location.
 */
package com.telteno.common.awt;

import java.awt.Point;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.event.EventListenerList;
import javax.swing.event.HyperlinkEvent;

/**
 * Various utilities for handling swing events.
 */
public abstract class EventUtils {

    public static void fireHyperlinkActivated(EventListenerList listeners, HyperlinkEvent hyperlinkEvent) {
        try {
            // The event's URL is converted to a URI and sent with a null location; a
            // URISyntaxException is rethrown unchecked.
            URI uri = hyperlinkEvent.getURL().toURI();
            fireHyperlinkActivated(listeners, uri, null);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Utility to fire an event to all the hyperlink activation listeners.
     */
    public static void fireHyperlinkActivated(EventListenerList listeners, URI uri, Point location) {
        Object[] listenerList = listeners.getListenerList();
        // The list holds class and listener in pairs, so stepping back by two from the end visits
        // the latest listener first; with 3 pairs, i is 4, then 2, then 0.
        for (int i = listenerList.length -2; i >=0; i -=2) {
            if (listenerList[i] == HyperlinkActivationListener.CLASS) {
                ((HyperlinkActivationListener)listenerList[i+1]).hyperlinkActivated(uri, location);
            }
        }
    }
}
