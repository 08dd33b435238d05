package com.telteno.common.awt.image;

import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

/**
 * Fades an image to half its opacity, the look of a "cut" item.
 */
public class CutImageFilter extends RGBImageFilter {

    public static final ImageFilter CUT_IMAGE_FILTER = new CutImageFilter();

    private CutImageFilter() {
        canFilterIndexColorModel = true;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        return ((rgb >>> 25) << 24) | (rgb & 0xFFFFFF);
    }
}
