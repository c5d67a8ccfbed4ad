// Stand-in written for this project for an image-filter library that no registry serves:
// greyscale conversion (luminance 0.299 R + 0.587 G + 0.114 B), alpha kept.
package com.b.a.a;

public class h {
    public int a(int x, int y, int argb) {
        int grey = (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
        return (argb & 0xff000000) | (grey << 16) | (grey << 8) | grey;
    }

    public int[] a(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            out[i] = a(i % width, i / width, pixels[i]);
        }
        return out;
    }
}
