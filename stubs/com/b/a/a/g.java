// Stand-in written for this project for an image-filter library that no registry serves:
// the "1977" look: every colour channel is faded toward mid-grey by the strength (0.2 maps
// 0..255 onto 26..230), then given a rose cast (red +20, blue +10). Alpha is kept.
package com.b.a.a;

public class g {
    private float strength;

    public void c(float strength) { this.strength = strength; }

    public int[] a(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int p = pixels[i];
            int r = fade((p >> 16) & 0xff) + 20;
            int gr = fade((p >> 8) & 0xff);
            int b = fade(p & 0xff) + 10;
            out[i] = (p & 0xff000000) | (Math.min(255, r) << 16) | (gr << 8) | Math.min(255, b);
        }
        return out;
    }

    private int fade(int c) {
        return Math.round(c * (1 - strength) + 128 * strength);
    }
}
