// Stand-in written for this project for an image-filter library that no registry serves:
// the "lord kelvin" look, a warm orange-yellow cast: red 30 + 0.9 R, green 10 + 0.9 G,
// blue 0.6 B. Alpha is kept.
package com.b.a.a;

public class q {
    public int[] a(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int p = pixels[i];
            int r = Math.round(30 + 0.9f * ((p >> 16) & 0xff));
            int g = Math.round(10 + 0.9f * ((p >> 8) & 0xff));
            int b = Math.round(0.6f * (p & 0xff));
            out[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return out;
    }
}
