/*
 * Event listener contract: implementers receive each activated hyperlink as a URI together with
 * the point where it was clicked.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.ClassUtils;

import java.awt.Point;
import java.net.URI;
import java.util.EventListener;

public interface HyperlinkActivationListener extends EventListener {
    Class<HyperlinkActivationListener> CLASS = ClassUtils.thisClass();

    void hyperlinkActivated(URI link, Point clickPoint);
}
