package com.telteno.common.awt;

import javax.swing.JSeparator;

/**
 * The library's horizontal separator.
 */
public class FSeparator extends JSeparator {
}
