package com.telteno.common.awt.image;

import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

/**
 * Greys an image and lightens it, keeping its alpha: the look of a disabled icon.
 */
public class DisabledImageFilter extends RGBImageFilter {

    public static final ImageFilter INSTANCE = new DisabledImageFilter();

    private DisabledImageFilter() {
        canFilterIndexColorModel = true;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        int gray = (((rgb >> 16) & 0xFF) * 30 + ((rgb >> 8) & 0xFF) * 59 + (rgb & 0xFF) * 11) / 100;
        gray = 255 - (255 - gray) / 2;
        return (rgb & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
    }
}
