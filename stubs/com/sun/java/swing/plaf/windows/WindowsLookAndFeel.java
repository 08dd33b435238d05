/*
 * Stand-in for the Windows-only JDK class com.sun.java.swing.plaf.windows.WindowsLookAndFeel,
 * absent from this JDK. Only the member the library calls; it answers as a system with no Windows
 * theme does, where mnemonics are always shown.
 */
package com.sun.java.swing.plaf.windows;

public final class WindowsLookAndFeel {

    public static boolean isMnemonicHidden() {
        return false;
    }

    private WindowsLookAndFeel() { }
}
