package com.telteno.common.awt;

import javax.swing.DefaultListSelectionModel;

/**
 * The library's list selection model.
 */
public class FListSelectionModel extends DefaultListSelectionModel {
}
