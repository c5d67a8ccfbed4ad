// Stand-in written for this project for an image-filter library that no registry serves:
// the "gordano" look, cool and hard: colour kept at 40 % around the pixel's grey, contrast raised
// by 15 % per level around 128, blue +12. Alpha is kept.
package com.b.a.a;

public class l {
    private int level;

    public void a(int level) { this.level = level; }

    public int[] a(int[] pixels, int width, int height) {
        float contrast = 1 + 0.15f * level;
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            int v = p & 0xff000000;
            int[] rgb = {r, g, b};
            for (int c = 0; c < 3; c++) {
                float muted = grey + 0.4f * (rgb[c] - grey);
                float hard = 128 + (muted - 128) * contrast + (c == 2 ? 12 : 0);
                v |= Math.min(255, Math.max(0, Math.round(hard))) << (16 - 8 * c);
            }
            out[i] = v;
        }
        return out;
    }
}
