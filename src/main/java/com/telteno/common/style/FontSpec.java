/*
 * Immutable font description compared by value, so equal specs can key maps or be compared against
 * one rebuilt from a Font; createFont builds a new AWT Font on each call.
 */
package com.telteno.common.style;

import java.awt.Font;

/**
 * Name, style and size of a font, as a value. A style of -1 means unspecified.
 */
public final class FontSpec {

    private final String name;
    private final int style;
    private final int size;

    public FontSpec(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    public FontSpec(Font font) {
        this(font.getName(), font.getStyle(), font.getSize());
    }

    public String getName() {
        return name;
    }

    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    public Font createFont() {
        return new Font(name, style, size);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontSpec)) {
            return false;
        }
        FontSpec other = (FontSpec) o;
        return style == other.style && size == other.size
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Combines name, style and size with a multiplier of 31, consistent with equals including
        // a null name; e.g. null name, style 1, size 12 gives (0*31+1)*31+12 = 43.
        return ((name == null ? 0 : name.hashCode()) * 31 + style) * 31 + size;
    }
}
