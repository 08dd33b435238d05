/*
 * Lets code choose one of a component's three size getters as a value. Each constant calls the
 * matching Component method, so one routine can work on preferred, minimum or maximum sizes.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Dimension;

/**
 * One of the sizes of a component.
 */
enum SizeType {
    PREFERRED_SIZE {
        @Override
        Dimension getSize(Component c) {
            return c.getPreferredSize();
        }
    },
    MINIMUM_SIZE {
        @Override
        Dimension getSize(Component c) {
            return c.getMinimumSize();
        }
    },
    MAXIMUM_SIZE {
        @Override
        Dimension getSize(Component c) {
            return c.getMaximumSize();
        }
    };

    abstract Dimension getSize(Component c);
}
