// Stand-in written for this project for an image-filter library that no registry serves:
// the "nashville" look: levels with the given white point (200 brightens: 200 and above become
// 255), then a peach tint with lifted, purplish blacks: red 20 + 0.92 R, green 10 + 0.85 G,
// blue 45 + 0.6 B. Alpha is kept.
package com.b.a.a;

public class k {
    private float whitePoint = 255f;

    public void a(float whitePoint) { this.whitePoint = whitePoint; }

    public int[] a(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int p = pixels[i];
            int r = Math.round(20 + 0.92f * level((p >> 16) & 0xff));
            int g = Math.round(10 + 0.85f * level((p >> 8) & 0xff));
            int b = Math.round(45 + 0.6f * level(p & 0xff));
            out[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return out;
    }

    private float level(int c) {
        return Math.min(255f, c * 255f / whitePoint);
    }
}
