// Stand-in written for this project for an image-filter library that no registry serves:
// unsharp-mask sharpen: each colour channel becomes 2 * original - blurred (the 3x3 blur of o),
// clamped to 0..255; alpha is kept.
package com.b.a.a;

public class e {
    public int[] a(int[] pixels, int width, int height) {
        int[] blurred = new o().a(pixels, width, height);
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            int v = pixels[i] & 0xff000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int c = 2 * ((pixels[i] >> shift) & 0xff) - ((blurred[i] >> shift) & 0xff);
                v |= Math.min(255, Math.max(0, c)) << shift;
            }
            out[i] = v;
        }
        return out;
    }
}
