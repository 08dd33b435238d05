package com.telteno.common.awt;

import javax.swing.JPopupMenu;

/**
 * The library's popup menu.
 */
public class FPopupMenu extends JPopupMenu {
}
