// Stand-in written for this project for an image-filter library that no registry serves:
// a 3x3 blur, weights 1 2 1 / 2 4 2 / 1 2 1 over 16, edge pixels repeated, all four channels.
package com.b.a.a;

public class o {
    private static final int[] WEIGHTS = {1, 2, 1, 2, 4, 2, 1, 2, 1};

    public int[] a(int[] pixels, int width, int height) {
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sum = new int[4];
                for (int k = 0; k < 9; k++) {
                    int sx = Math.min(width - 1, Math.max(0, x + k % 3 - 1));
                    int sy = Math.min(height - 1, Math.max(0, y + k / 3 - 1));
                    int p = pixels[sy * width + sx];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += ((p >>> (c * 8)) & 0xff) * WEIGHTS[k];
                    }
                }
                int v = 0;
                for (int c = 0; c < 4; c++) {
                    v |= ((sum[c] + 8) / 16) << (c * 8);
                }
                out[y * width + x] = v;
            }
        }
        return out;
    }
}
