// Stand-in written for this project for an image-filter library that no registry serves:
// an old-TV look: colour kept at 50 % around the pixel's grey, and every odd row darkened to
// 70 % like scan lines. Alpha is kept.
package com.b.a.a;

public class n {
    public int[] a(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            float row = (i / width) % 2 == 1 ? 0.7f : 1f;
            r = Math.round((grey + 0.5f * (r - grey)) * row);
            g = Math.round((grey + 0.5f * (g - grey)) * row);
            b = Math.round((grey + 0.5f * (b - grey)) * row);
            out[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return out;
    }
}
