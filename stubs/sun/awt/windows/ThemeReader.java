/*
 * Stand-in for the Windows-only JDK class sun.awt.windows.ThemeReader, absent from this JDK.
 * It answers as a system with no Windows theme does.
 */
package sun.awt.windows;

public final class ThemeReader {

    public static boolean isThemed() {
        return false;
    }

    private ThemeReader() { }
}
