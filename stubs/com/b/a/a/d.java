// Stand-in written for this project for an image-filter library that no registry serves:
// difference of Gaussians, a sketch / edge look. Each colour channel becomes
// blur(radius a) - blur(radius b), floored at 0; normalize stretches the largest difference to 255
// and invert turns the result into dark lines on white. Alpha is kept.
package com.b.a.a;

public class d {
    private boolean normalize;
    private boolean invert;
    private float radius1 = 1f;
    private float radius2 = 2f;

    public void a(boolean normalize) { this.normalize = normalize; }

    public void b(boolean invert) { this.invert = invert; }

    public void a(float radius) { radius1 = radius; }

    public void b(float radius) { radius2 = radius; }

    public int[] a(int[] pixels, int width, int height) {
        int n = width * height;
        int[] out = new int[n];
        int[][] diff = new int[3][];
        int max = 1;
        for (int c = 0; c < 3; c++) {
            float[] channel = new float[n];
            for (int i = 0; i < n; i++) {
                channel[i] = (pixels[i] >> (c * 8)) & 0xff;
            }
            float[] fine = blur(channel, width, height, radius1);
            float[] coarse = blur(channel, width, height, radius2);
            diff[c] = new int[n];
            for (int i = 0; i < n; i++) {
                diff[c][i] = Math.max(0, Math.round(fine[i] - coarse[i]));
                max = Math.max(max, diff[c][i]);
            }
        }
        for (int i = 0; i < n; i++) {
            int v = pixels[i] & 0xff000000;
            for (int c = 0; c < 3; c++) {
                int value = normalize ? diff[c][i] * 255 / max : Math.min(255, diff[c][i]);
                v |= (invert ? 255 - value : value) << (c * 8);
            }
            out[i] = v;
        }
        return out;
    }

    // Separable Gaussian with sigma = radius, edge pixels repeated.
    private static float[] blur(float[] src, int width, int height, float radius) {
        int half = Math.max(1, (int) Math.ceil(radius * 3));
        float[] kernel = new float[2 * half + 1];
        float total = 0;
        for (int k = -half; k <= half; k++) {
            kernel[k + half] = (float) Math.exp(-(k * k) / (2.0 * radius * radius));
            total += kernel[k + half];
        }
        float[] rows = new float[src.length];
        float[] out = new float[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float s = 0;
                for (int k = -half; k <= half; k++) {
                    s += kernel[k + half] * src[y * width + Math.min(width - 1, Math.max(0, x + k))];
                }
                rows[y * width + x] = s / total;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float s = 0;
                for (int k = -half; k <= half; k++) {
                    s += kernel[k + half] * rows[Math.min(height - 1, Math.max(0, y + k)) * width + x];
                }
                out[y * width + x] = s / total;
            }
        }
        return out;
    }
}
