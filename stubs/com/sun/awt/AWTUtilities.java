/*
 * Stand-in for the JDK-internal class com.sun.awt.AWTUtilities, which this JDK no longer has.
 * It hands each call on to the standard java.awt API that does the same work.
 */
package com.sun.awt;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities {

    public enum Translucency {
        PERPIXEL_TRANSPARENT(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT),
        TRANSLUCENT(GraphicsDevice.WindowTranslucency.TRANSLUCENT),
        PERPIXEL_TRANSLUCENT(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);

        private final GraphicsDevice.WindowTranslucency translucency;

        Translucency(GraphicsDevice.WindowTranslucency translucency) {
            this.translucency = translucency;
        }
    }

    public static boolean isTranslucencyCapable(GraphicsConfiguration gc) {
        return gc != null && gc.isTranslucencyCapable();
    }

    public static boolean isTranslucencySupported(Translucency translucency) {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .isWindowTranslucencySupported(translucency.translucency);
    }

    public static void setWindowShape(Window window, Shape shape) {
        window.setShape(shape);
    }

    private AWTUtilities() { }
}
