// Stand-in written for this project for an image-filter library that no registry serves:
// the "inkwell" look: greyscale (0.299 R + 0.587 G + 0.114 B) with contrast raised by the amount
// around 128 (0.2 gives x1.2). Alpha is kept.
package com.b.a.a;

public class p {
    private float amount;

    public void a(float amount) { this.amount = amount; }

    public int[] a(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int px = pixels[i];
            float grey = 0.299f * ((px >> 16) & 0xff) + 0.587f * ((px >> 8) & 0xff) + 0.114f * (px & 0xff);
            int v = Math.min(255, Math.max(0, Math.round(128 + (grey - 128) * (1 + amount))));
            out[i] = (px & 0xff000000) | (v << 16) | (v << 8) | v;
        }
        return out;
    }
}
