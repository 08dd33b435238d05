package com.telteno.common.awt;

import javax.swing.JProgressBar;

/**
 * The library's progress bar.
 */
public class FProgressBar extends JProgressBar {
}
