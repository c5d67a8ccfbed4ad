// Stand-in written for this project for an image-filter library that no registry serves:
// the bitmap-to-pixel-array helper that BitmapFilters calls.
package com.b.a.a.b;

import android.graphics.Bitmap;

public class a_2 {
    /** The bitmap's ARGB pixels, row by row (stride = width). */
    public static int[] a(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
