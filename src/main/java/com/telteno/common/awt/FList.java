/*
 * Hands the model to JList and adds nothing of its own.
 */
package com.telteno.common.awt;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * The library's list.
 */
public class FList<E> extends JList<E> {

    public FList(ListModel<E> model) {
        super(model);
    }
}
